/*
 * An error's domain, code and optional details, sent as ERROR event data. The bridge turns it into
 * a JS map with domain and code.
 */
package com.elralor.sdk.api.alerts;

import java.util.Map;

public class ErrorData {
    private final String domain;
    private final int code;
    private final Map<String, Object> details;

    public ErrorData(String domain, int code) { this(domain, code, null); }

    public ErrorData(String domain, int code, Map<String, Object> details) {
        this.domain = domain;
        this.code = code;
        this.details = details;
    }

    public String getDomain() { return domain; }

    public int getCode() { return code; }
}
