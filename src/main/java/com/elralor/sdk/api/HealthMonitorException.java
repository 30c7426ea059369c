/*
 * Unchecked failure carrying a domain and a numeric code. The message reads like "LICENSE error
 * 1001", and the bridge rejects with the code.
 */
package com.elralor.sdk.api;

public class HealthMonitorException extends RuntimeException {
    private final String domain;
    private final int errorCode;

    public HealthMonitorException(String domain, int errorCode) {
        super(domain + " error " + errorCode);
        this.domain = domain;
        this.errorCode = errorCode;
    }

    public String getDomain() { return domain; }

    public int getErrorCode() { return errorCode; }
}
