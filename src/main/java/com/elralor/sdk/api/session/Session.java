/*
 * The public session handle: read its state, start a timed measurement, stop it, or terminate the
 * session.
 */
package com.elralor.sdk.api.session;

public interface Session {
    SessionState getState();

    /** @param duration seconds */
    void start(long duration);

    void stop();

    void terminate();
}
