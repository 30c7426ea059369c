/*
 * Wires a camera into BaseSession: the camera serves as the session's device, and this class
 * listens for its frames from construction on. Each frame goes to the analyser, then to the
 * callbacks as subclass-built ImageData, and then into onProcessedSamples as a one-sample array.
 * All of this runs on whatever thread the camera delivers the frame on.
 */
package com.elralor.sdk.session;

import com.elralor.sdk.CameraFrame;
import com.elralor.sdk.DeviceSample;
import com.elralor.sdk.EventEmitter;
import com.elralor.sdk.FrameAnalyzer;
import com.elralor.sdk.MonitorContext;
import com.elralor.sdk.SensorController;
import com.elralor.sdk.SessionCallbacks;
import com.elralor.sdk.SignalProcessor;
import com.elralor.sdk.StartGuard;
import com.elralor.sdk.api.images.ImageData;
import com.elralor.sdk.processing.CoreProcessResult;

/**
 * A camera session: each camera frame is analysed, shown through the callbacks and fed to the
 * processor as a processed sample. There is no fall detection processor.
 */
abstract class SessionCore extends BaseSession {
    protected final MonitorContext coordinateProvider;
    private final FrameAnalyzer frameAnalyzer;
    private final SessionCallbacks callbacks;

    SessionCore(MonitorContext monitorContext,
                SignalProcessor primaryProcessor,
                SensorController sensorController,
                EventEmitter eventEmitter,
                StartGuard startGuard,
                FrameAnalyzer frameAnalyzer,
                SessionCallbacks callbacks) {
        super(monitorContext.getCamera(), primaryProcessor, null, sensorController, eventEmitter, startGuard, monitorContext.getConfig());
        this.coordinateProvider = monitorContext;
        this.frameAnalyzer = frameAnalyzer;
        this.callbacks = callbacks;
        monitorContext.getCamera().setFrameListener(this::onFrame);
    }

    /**
     * Subclasses turn the result into displayed ImageData. SessionImplTest receives a pixel roi of
     * Rect(4, 4, 12, 12) with CentreRegionAnalyzer's VALID validity.
     */
    protected abstract ImageData buildImageData(CameraFrame frame, CoreProcessResult result);

    private void onFrame(CameraFrame frame) {
        CoreProcessResult result = frameAnalyzer.analyze(frame);
        // The image goes out before the value is processed, and the frame's millisecond timestamp
        // becomes the sample's time.
        callbacks.onImageData(buildImageData(frame, result));
        onProcessedSamples(new DeviceSample[] {new DeviceSample(frame.getTimestamp(), result.getValue())});
    }
}
