/*
 * Public Session implementation that builds image data for camera frames and exposes the
 * superclass's session controls. buildImageData turns a core result's region of interest into a
 * pixel rectangle sized to the frame, while state, start, stop and terminate delegate to the
 * superclass.
 */
package com.elralor.sdk.session;

import android.graphics.Rect;

import com.elralor.sdk.SignalProcessor;
import com.elralor.sdk.EventEmitter;
import com.elralor.sdk.MonitorContext;
import com.elralor.sdk.StartGuard;
import com.elralor.sdk.FrameAnalyzer;
import com.elralor.sdk.SessionUtils;
import com.elralor.sdk.SensorController;
import com.elralor.sdk.CameraFrame;
import com.elralor.sdk.api.images.ImageData;
import com.elralor.sdk.api.session.Session;
import com.elralor.sdk.api.session.SessionState;
import com.elralor.sdk.SessionCallbacks;
import com.elralor.sdk.processing.CoreProcessResult;

public class SessionImpl extends SessionCore implements Session {
    public SessionImpl(MonitorContext monitorContext,
                SignalProcessor primaryProcessor,
                SensorController sensorController,
                EventEmitter eventEmitter,
                StartGuard startGuard,
                FrameAnalyzer frameAnalyzer,
                SessionCallbacks callbacks) {
        super(monitorContext, primaryProcessor, sensorController, eventEmitter, startGuard, frameAnalyzer, callbacks);
    }

    @Override
    protected ImageData buildImageData(CameraFrame frame, CoreProcessResult result) {
        // The ROI is scaled to this frame's width and height in the coordinate system given by
        // coordinateProvider, and the image validity is passed through unchanged.
        int width = frame.getImage().getWidth();
        int height = frame.getImage().getHeight();

        Rect roi = SessionUtils.toPixelRect(result.getROI(), width, height, coordinateProvider.getCoordinateSystem());

        return new ImageData(frame.getImage(), roi, result.getImageValidity());
    }

    /**
     * These overrides make the inherited protected methods public for the Session interface.
     */
    @Override
    public SessionState getState() {
        return super.getState();
    }

    @Override
    public void start(long duration) {
        super.start(duration);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void terminate() {
        super.terminate();
    }
}
