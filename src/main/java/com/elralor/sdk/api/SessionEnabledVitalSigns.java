/*
 * Holds three sets of vital signs side by side: enabled, allowed and supported. With no getters,
 * only reflection such as the bridge's field mapping reads them.
 */
package com.elralor.sdk.api;

import com.elralor.sdk.session.EnabledVitalSigns;

public class SessionEnabledVitalSigns {
    private final EnabledVitalSigns enabled;
    private final EnabledVitalSigns allowed;
    private final EnabledVitalSigns supported;

    public SessionEnabledVitalSigns(EnabledVitalSigns enabled, EnabledVitalSigns allowed, EnabledVitalSigns supported) {
        this.enabled = enabled;
        this.allowed = allowed;
        this.supported = supported;
    }
}
