/*
 * A measurement runs READY, STARTING, PROCESSING and STOPPING, then returns to READY.
 */
package com.elralor.sdk.api.session;

public enum SessionState {
    INITIALIZING, READY, STARTING, PROCESSING, STOPPING, TERMINATING, TERMINATED
}
