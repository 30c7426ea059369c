/*
 * One typed event a session emits, with optional data. The bridge sends the type's name, with the
 * data as a map.
 */
package com.elralor.sdk;

public class SessionEvent {
    private final SessionEventType type;
    private final Object data;

    public SessionEvent(SessionEventType type) { this(type, null); }

    public SessionEvent(SessionEventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public SessionEventType getType() { return type; }

    public Object getData() { return data; }
}
