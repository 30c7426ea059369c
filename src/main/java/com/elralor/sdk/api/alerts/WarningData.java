/*
 * A warning's domain, code and optional details, which a session passes on as WARNING event data.
 */
package com.elralor.sdk.api.alerts;

import java.util.Map;

public class WarningData {
    private final String domain;
    private final int code;
    private final Map<String, Object> details;

    public WarningData(String domain, int code, Map<String, Object> details) {
        this.domain = domain;
        this.code = code;
        this.details = details;
    }

    public int getCode() { return code; }
}
