/*
 * What a SensorController reports back: errors, licence info and termination.
 */
package com.elralor.sdk;

import com.elralor.sdk.api.alerts.ErrorData;

public interface SessionListener {
    void onError(ErrorData e);
    void onLicenseInfo(LicenseData data);
    void onTerminate();
}
