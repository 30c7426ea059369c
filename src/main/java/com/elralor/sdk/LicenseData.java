/*
 * Licence details handed to SessionListener.onLicenseInfo, together with a session state.
 */
package com.elralor.sdk;

import com.elralor.sdk.api.session.SessionState;

public interface LicenseData {
    Object getActivationInfo();
    Object getUsageInfo();
    SessionState getSessionState();
}
