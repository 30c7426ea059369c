/*
 * LicenseService refuses with LICENSE 1001; an empty lambda lets every start through.
 */
package com.elralor.sdk;

/** Throws a HealthMonitorException when a measurement may not start. */
public interface StartGuard {
    void verify();
}
