/*
 * A started and terminated component that reports errors, licence info and termination to a
 * SessionListener.
 */
package com.elralor.sdk;

public interface SensorController {
    void setListener(SessionListener listener);
    void start();
    void terminate();
}
