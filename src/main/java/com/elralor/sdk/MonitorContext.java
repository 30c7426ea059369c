/*
 * Bundles the camera, configuration and coordinate system that one session is built from.
 * SessionCore hands the camera and config to its base class and keeps the whole context as
 * coordinateProvider.
 */
package com.elralor.sdk;

public class MonitorContext {
    private final CameraDevice camera;
    private final SessionConfig config;
    private final SessionUtils.CoordinateSystem coordinateSystem;

    public MonitorContext(CameraDevice camera, SessionConfig config, SessionUtils.CoordinateSystem coordinateSystem) {
        this.camera = camera;
        this.config = config;
        this.coordinateSystem = coordinateSystem;
    }

    public CameraDevice getCamera() { return camera; }

    public SessionConfig getConfig() { return config; }

    public SessionUtils.CoordinateSystem getCoordinateSystem() { return coordinateSystem; }
}
