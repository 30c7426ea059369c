package com.elralor.sdk.stubs;

import com.elralor.sdk.SensorController;
import com.elralor.sdk.SessionListener;
import com.elralor.sdk.StartGuard;
import com.elralor.sdk.api.HealthMonitorException;
import com.elralor.sdk.api.alerts.ErrorData;

/**
 * Stand-in for the licence service. No licence can be had here, so it always refuses: start()
 * reports a LICENSE error to the session and verify() throws one.
 */
public class LicenseService implements SensorController, StartGuard {
    public static final String DOMAIN = "LICENSE";
    public static final int NOT_LICENSED = 1001;

    private SessionListener listener;

    @Override
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (listener != null) {
            listener.onError(new ErrorData(DOMAIN, NOT_LICENSED));
        }
    }

    @Override
    public void terminate() {
        listener = null;
    }

    @Override
    public void verify() {
        throw new HealthMonitorException(DOMAIN, NOT_LICENSED);
    }
}
