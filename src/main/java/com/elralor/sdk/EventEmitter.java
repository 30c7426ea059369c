/*
 * Receives every SessionEvent a session raises; the bridge module forwards each to JS.
 */
package com.elralor.sdk;

public interface EventEmitter {
    void emit(SessionEvent event);
}
