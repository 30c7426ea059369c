/*
 * Pairs licence activation and usage details; with no getters, only reflection reads them.
 */
package com.elralor.sdk.api.license;

public class LicenseInfo {
    private final Object activation;
    private final Object usage;

    public LicenseInfo(Object activation, Object usage) {
        this.activation = activation;
        this.usage = usage;
    }
}
