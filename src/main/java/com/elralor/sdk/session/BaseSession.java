/*
 * Runs one monitoring session. It wires a PPG device, a sensor controller, a primary signal
 * processor and an optional fall detection processor to a shared event emitter, and moves the
 * session through SessionState values. Device sample batches are wrapped in Messages and handled
 * on a dedicated HandlerThread, where the listener chosen by the current state forwards them to
 * the processors. start() validates the request and sets STARTING, then a worker thread begins the
 * measurement, sets PROCESSING and schedules the timeout. stop(), the timeout, a disconnect and
 * every error handler except the monitoring one end in stopMeasurement. State is guarded by
 * stateLock, start and stop by measurementLock, and terminate releases threads and references
 * last.
 */
package com.elralor.sdk.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elralor.sdk.ProcessedSample;
import com.elralor.sdk.ProcessorListener;
import com.elralor.sdk.SessionEvent;
import com.elralor.sdk.EventEmitter;
import com.elralor.sdk.SessionEventType;
import com.elralor.sdk.StartGuard;
import com.elralor.sdk.SessionUtils;
import com.elralor.sdk.SensorController;
import com.elralor.sdk.api.HealthMonitorException;
import com.elralor.sdk.api.SessionEnabledVitalSigns;
import com.elralor.sdk.api.alerts.ErrorData;
import com.elralor.sdk.api.alerts.WarningData;
import com.elralor.sdk.api.fall_detection.FallDetectionData;
import com.elralor.sdk.api.license.LicenseInfo;
import com.elralor.sdk.api.ppg_device_scanner.PPGDeviceInfo;
import com.elralor.sdk.api.session.SessionState;
import com.elralor.sdk.api.vital_signs.VitalSign;
import com.elralor.sdk.api.vital_signs.VitalSignsResults;
import com.elralor.sdk.SessionConfig;
import com.elralor.sdk.DeviceListener;
import com.elralor.sdk.LicenseData;
import com.elralor.sdk.DeviceSample;
import com.elralor.sdk.SessionListener;
import com.elralor.sdk.PpgDevice;
import com.elralor.sdk.SignalProcessor;
import com.elralor.sdk.RawSample;
import com.elralor.sdk.internal.MeasurementFolder;
import com.elralor.sdk.internal.MeasurementInfo;
import com.elralor.sdk.processing.AmbienceData;
import com.elralor.sdk.processing.PAIData;
import com.elralor.sdk.processing.SNRData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for handling the actions performed by the SDK API during a session (sessions management).
 * <br>
 * After a new instance of this object is created, a session is created.
 * A session is destroyed after calling the {@link #terminate} method.
 * <br>
 * This class is in charge of:
 * <br>
 * 1. Setting up the PPG device and the Signal Processor objects so they are ready to receive requests.
 * <br>
 * 2. Listens for the PPG device and license data (battery level, device info, etc) and propagates them to the SDK.
 * <br>
 * 3. Starts and stops measurements on the signal processors.
 * <br>
 * 4. Receives the processor results and dispatches them to the SDK API.
 */
abstract class BaseSession implements SessionListener, ProcessorListener, DeviceListener {
    /**
     * This interface is responsible for forwarding properly the processed data to the signal processor according to session state.
     */
    private interface ResultListener {
        /**
         * Each method gets one queued batch plus the ID of its sample source, which is read when
         * the message is handled rather than when the batch arrived.
         */
        void onRawSamples(RawSample[] samples, String deviceID);
        void onFilteredSamples(ProcessedSample[] samples, String deviceID);
        void onProcessedSamples(DeviceSample[] samples, String deviceID);
    }

    /**
     * Responsible for sending received messages to the correct message handler.
     *
     */
    private static class MessageDispatcher extends Handler {
        /**
         * Held weakly so queued messages on the processing thread do not keep a session reachable;
         * once it is collected, messages are dropped.
         */
        private final WeakReference<BaseSession> ownerRef;
        /**
         * Only setState assigns this, on a state change. initialize sets INITIALIZING before the
         * dispatcher exists, so messages are dropped until a later change such as READY installs a
         * listener.
         */
        private ResultListener listener;

        private MessageDispatcher(BaseSession owner, Looper looper) {
            super(looper);
            this.ownerRef = new WeakReference<>(owner);
        }

        void setListener(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message inputMessage) {
            BaseSession owner = ownerRef.get();
            if (owner != null &&  listener != null) {
                String deviceID;
                // 0: processed samples, 1: filtered samples, 2: raw samples
                switch (inputMessage.what) {
                    case 0:
                        // The what codes match those set in onProcessedSamples, onFilteredSamples
                        // and onRawSamples; an unknown code is ignored.
                        deviceID = owner.ppgDevice.getProcessedSampleSource().getID();
                        listener.onProcessedSamples((DeviceSample[]) inputMessage.obj, deviceID);
                        break;
                    case 1:
                        deviceID = owner.ppgDevice.getFilteredSampleSource().getID();
                        listener.onFilteredSamples((ProcessedSample[]) inputMessage.obj, deviceID);
                        break;
                    case 2:
                        deviceID = owner.ppgDevice.getRawSampleSource().getID();
                        listener.onRawSamples((RawSample[]) inputMessage.obj, deviceID);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class ForwardingListener implements ResultListener {
        @Override
        public void onRawSamples(RawSample[] samples, String deviceID) {
            // Raw samples are the only kind fed to both processors. Each processor has its own
            // converter, which is reset separately when its measurement starts.
            primaryProcessor.process(primaryConverter.convert(samples), deviceID);
            if (fallDetectionProcessor != null) {
                fallDetectionProcessor.process(fallDetectionConverter.convert(samples), deviceID);
            }
        }

        @Override
        public void onFilteredSamples(ProcessedSample[] samples, String deviceID) {
            primaryProcessor.process(primaryConverter.convert(samples), deviceID);
        }

        @Override
        public void onProcessedSamples(DeviceSample[] samples, String deviceID) {
            primaryProcessor.process(primaryConverter.convert(samples), deviceID);
        }
    }

    private class SecondaryListener implements ResultListener {
        @Override
        public void onRawSamples(RawSample[] samples, String deviceID) {
            // Outside PROCESSING only fall detection keeps consuming raw samples; filtered and
            // processed batches are discarded.
            if (fallDetectionProcessor != null) {
                fallDetectionProcessor.process(fallDetectionConverter.convert(samples), deviceID);
            }
        }

        @Override public void onFilteredSamples(ProcessedSample[] samples, String deviceID) {}
        @Override public void onProcessedSamples(DeviceSample[] samples, String deviceID) { }
    }

    /**
     * setState installs recordingListener for PROCESSING and idleListener for every other state.
     */
    private final ResultListener recordingListener = new ForwardingListener();
    private final ResultListener idleListener = new SecondaryListener();

    protected PpgDevice ppgDevice;
    private SignalProcessor primaryProcessor;
    private SignalProcessor fallDetectionProcessor;
    private SensorController sensorController;
    /**
     * Guarded by stateLock: it is read through getState and changed only through setState.
     */
    private SessionState state;
    private final Object stateLock = new Object();


    private HandlerThread processingThread; // The thread that handles the message's events from the capture device (PPGDataProcessingThread).
    private MessageDispatcher dispatcher; // Handle thread messages.
    private final StartGuard startGuard;
    private final SampleConverter primaryConverter;
    private final SampleConverter fallDetectionConverter;

    /**
     * Set by onReady and cleared by a disconnect. While it is true, results from the primary
     * processor are published as FINAL_RESULTS.
     */
    private boolean finalResultsPending;
    private final Object measurementLock = new Object(); // Lock used to start/stop measurements.
    private Handler timeoutHandler;
    /**
     * Holds the last error code of the current measurement, or null when there is none. It is
     * cleared when a measurement starts and is carried in FinalResults.
     */
    private Integer errorCode;

    /**
     * When this is null, startMeasurement generates a name.
     */
    protected String measurementName;
    protected Map measurementMetadata;
    protected Map fallDetectionMetadata;

    protected final EventEmitter eventEmitter;
    protected final SessionConfig config;

    /**
     * All arguments except fallDetectionProcessor are dereferenced in initialize. initialize runs
     * last, so every field, including both converters, is set before the device and sensor
     * controller start.
     */
    BaseSession(PpgDevice ppgDevice,
                SignalProcessor primaryProcessor,
                SignalProcessor fallDetectionProcessor,
                SensorController sensorController, EventEmitter eventEmitter, StartGuard startGuard, SessionConfig config) {
        this.ppgDevice = ppgDevice;
        this.primaryProcessor = primaryProcessor;
        this.fallDetectionProcessor = fallDetectionProcessor;
        this.sensorController = sensorController;
        this.eventEmitter = eventEmitter;
        this.startGuard = startGuard;
        this.config = config;
        this.primaryConverter = new SampleConverter();
        this.fallDetectionConverter = new SampleConverter();

        initialize();
    }

    /**
     * Reports a processor error and stops the running measurement.
     */
    private void reportError(ErrorData errorData) {
        // Recorded before stopping so the code is in place whenever the results of that stop
        // arrive as FINAL_RESULTS.
        errorCode = errorData.getCode();
        stopMeasurement();
        eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, errorData));
    }

    /**
     * Maps a fall detection error to a monitoring warning or, for other codes, to a monitoring error.
     */
    private void handleMonitoringError(ErrorData errorData) {
        SessionEvent eventObject;
        Map<String, Object> details = new HashMap<>();
        details.put("internalCode", errorData.getCode());

        // Example: code 3004 becomes WARNING MONITORING 9500 with internalCode 3004, and fall
        // detection keeps running. Any other code, say 3001, becomes ERROR MONITORING 9001 with
        // internalCode 3001, and fall detection is stopped.
        if (errorData.getCode() == 3003 || errorData.getCode() == 3004) {
            eventObject = new SessionEvent(SessionEventType.WARNING, new WarningData("MONITORING", 9500, details));
        } else {
            eventObject = new SessionEvent(SessionEventType.ERROR, new ErrorData("MONITORING", 9001, details));
            stopFallDetection();
        }

        eventEmitter.emit(eventObject);
    }

    private void release() {
        if (dispatcher != null) {
            // Drops every queued sample message so that none is handled after the processors are
            // nulled below.
            dispatcher.removeCallbacksAndMessages(null);
            dispatcher = null;
        }

        if (processingThread != null) {
            // quit ends the looper without handling messages still queued.
            processingThread.quit();
            processingThread = null;
        }

        primaryProcessor = null;
        fallDetectionProcessor = null;
        sensorController = null;
        ppgDevice = null;

        // This also quits the looper the timeout handler runs on.
        cancelTimeout();
    }

    /**
     * Configures the parameters of the new session
     */
    private void initialize() {
        // dispatcher is still null here, so this state change installs no result listener.
        setState(SessionState.INITIALIZING);
        // getLooper blocks until the started thread has prepared its looper, so the thread must be
        // started first.
        processingThread = new HandlerThread("PPGDataProcessingThread");
        processingThread.start();
        dispatcher = new MessageDispatcher(this, processingThread.getLooper());
        // Listeners are attached before ppgDevice.start and sensorController.start, so the session
        // is listening by the time either one starts.
        ppgDevice.addListener(this);
        primaryProcessor.setListener(this);

        if (fallDetectionProcessor != null) {
            fallDetectionProcessor.setListener(this);
        }

        sensorController.setListener(this);
        ppgDevice.start();
        sensorController.start();
    }

    @Override
    public void onError(ErrorData e) {
        // Unlike onErrorAndStop, this also stops fall detection. The event is emitted before the
        // code is recorded and before either stop.
        eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, e));
        errorCode = e.getCode();
        stopFallDetection();
        stopMeasurement();
    }

    /**
     * Handles an internal error.
     */
    private void handleFatalError(ErrorData errorData) {
        errorCode = errorData.getCode();
        stopMeasurement();
        stopFallDetection();
        eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, errorData));
    }

    @Override
    public void onLicenseInfo(LicenseData data) {
        emitLicenseInfo(data);
        // After emitting the license info, the session adopts whatever state the license data
        // carries.
        setState(data.getSessionState());
    }

    @Override
    public void onTerminate() {
        terminate();
    }

    @Override
    public void onDeviceDisconnected() {
        // Cleared first so that results produced by the stop below are not published as
        // FINAL_RESULTS.
        finalResultsPending = false;
        stopFallDetection();
        // The stops run while the state can still be STARTING or PROCESSING. Setting INITIALIZING
        // first would make stopMeasurement do nothing.
        stopMeasurement();
        eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, new ErrorData("PPG_DEVICE", 8007)));
        setState(SessionState.INITIALIZING);
    }

    private void emitLicenseInfo(LicenseData data) {
        LicenseInfo info = new LicenseInfo(data.getActivationInfo(), data.getUsageInfo());
        eventEmitter.emit(new SessionEvent(SessionEventType.LICENSE_INFO, info));
    }

    @Override
    public void onBatteryLevel(Integer level) {
        eventEmitter.emit(new SessionEvent(SessionEventType.PPG_DEVICE_BATTERY, level));
    }

    @Override
    public void onRawSamples(RawSample[] samples) {
        // A new Message is created for each batch, and what = 2 selects the raw case in
        // MessageDispatcher. Once release has nulled the dispatcher, batches are dropped.
        Message message = new Message();
        message.what = 2;
        message.obj = samples;
        if (dispatcher != null) {
            dispatcher.sendMessage(message);
        }
    }

    @Override
    public void onFilteredSamples(ProcessedSample[] samples) {
        Message message = new Message();
        message.what = 1;
        message.obj = samples;
        if (dispatcher != null) {
            dispatcher.sendMessage(message);
        }
    }

    @Override
    public void onProcessedSamples(DeviceSample[] samples) {
        Message message = new Message();
        message.what = 0;
        message.obj = samples;
        if (dispatcher != null) {
            dispatcher.sendMessage(message);
        }
    }

    @Override
    public void onDeviceInfo(PPGDeviceInfo info) {
        eventEmitter.emit(new SessionEvent(SessionEventType.PPG_DEVICE_INFO, info));
    }

    @Override
    public void onErrorAndStop(ErrorData errorData) {
        // Only the primary measurement is stopped; fall detection keeps running.
        errorCode = errorData.getCode();
        eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, errorData));
        stopMeasurement();
    }

    @Override
    public void onReady() {
        // Set before READY so the results of the first measurement are published.
        finalResultsPending = true;

        // Fall detection starts as soon as the device is ready, independent of start().
        if (fallDetectionProcessor != null) {
            startFallDetection();
        }

        setState(SessionState.READY);
    }

    @Override
    public void onAmbienceData(AmbienceData data, SignalProcessor processor) {
        eventEmitter.emit(new SessionEvent(SessionEventType.AMBIENCE_DATA, data));
    }

    @Override
    public void onProcessorError(ErrorData errorData, SignalProcessor processor) {
        // The INTERNAL domain is checked first, so an internal error from either processor stops
        // both processors. Other fall detection errors go to handleMonitoringError, and the
        // remaining errors go to reportError.
        if (errorData.getDomain().equals("INTERNAL")) {
            handleFatalError(errorData);
        } else if (processor == fallDetectionProcessor) {
            handleMonitoringError(errorData);
        } else {
            reportError(errorData);
        }
    }

    @Override
    public void onFallDetected(FallDetectionData data, SignalProcessor processor) {
        eventEmitter.emit(new SessionEvent(SessionEventType.FALL_DETECTED, data));
    }

    @Override
    public void onVitalSignsResults(VitalSignsResults results, SignalProcessor processor) {
        // Results from fall detection only signal that its measurement stopped. Primary results
        // return the session to READY and carry errorCode. For example, after reportError with
        // code 8000, FINAL_RESULTS carry 8000; after a timeout with no error, they carry null.
        if (processor == fallDetectionProcessor) {
            eventEmitter.emit(new SessionEvent(SessionEventType.FALL_DETECTION_MEASUREMENT_STOP));
        } else if (finalResultsPending) {
            setState(SessionState.READY);
            eventEmitter.emit(new SessionEvent(SessionEventType.FINAL_RESULTS, new FinalResults(results, errorCode)));
        }
    }

    @Override
    public void onPaiData(PAIData pai, SignalProcessor processor) {
        eventEmitter.emit(new SessionEvent(SessionEventType.PAI_DATA, pai));
    }

    @Override
    public void onSnrData(SNRData snr, SignalProcessor processor) {
        eventEmitter.emit(new SessionEvent(SessionEventType.SNR_DATA, snr));
    }

    @Override
    public void onVitalSign(VitalSign sign, SignalProcessor processor) {
        eventEmitter.emit(new SessionEvent(SessionEventType.VITAL_SIGN, sign));
    }

    @Override
    public void onWarning(WarningData warningData, SignalProcessor processor) {
        if (processor == fallDetectionProcessor) {
            // From fall detection only warning 3500 is forwarded, remapped to MONITORING 9500 with
            // internalCode 3500. Its other warnings are dropped.
            if (warningData.getCode() == 3500) {
                Map<String, Object> details = new HashMap<>();
                details.put("internalCode", 3500);
                eventEmitter.emit(new SessionEvent(SessionEventType.WARNING, new WarningData("MONITORING", 9500, details)));
            }
        } else {
            eventEmitter.emit(new SessionEvent(SessionEventType.WARNING, warningData));
        }
    }

    private void emitEnabledVitalSigns(EnabledVitalSigns vitalSigns) {
        SessionEnabledVitalSigns enabledVitalSigns = new SessionEnabledVitalSigns(config.getEnabledVitalSigns(), config.getEnabledVitalSigns(), vitalSigns);
        eventEmitter.emit(new SessionEvent(SessionEventType.ENABLED_VITAL_SIGNS, enabledVitalSigns));
    }

    private MeasurementFolder createFolder(String name) {
        // Returns null when recording is off, and processors then receive a null folder.
        if (!config.isRecordingEnabled()) {
            return null;
        }

        MeasurementFolder folder = new MeasurementFolder(config.getRecordingDirectory(), name);
        String fullPath = folder.getFullPath();

        // mkdirs also returns false when the directory already exists, so a reused name fails with
        // RECORDER 5001 as well.
        if (!(new File(fullPath).mkdirs())) {
            throw new HealthMonitorException("RECORDER", 5001);
        }

        return folder;
    }

    /**
     * Performs the validations necessary prior to a measurement attempt
     *
     * @param duration : a long value indicating the duration of the measurement.
     */
    private void checkStartAllowed(long duration) {
        if (getState() != SessionState.READY) {
            throw new HealthMonitorException("SESSION", 6004);
        }

        // The bounds are inclusive. With a minimum of 20 and a maximum of 60, both 20 and 60 pass,
        // while 61 throws INITIALIZATION 7002.
        if (duration < config.getMinDuration() || duration > config.getMaxDuration()) {
            throw new HealthMonitorException("INITIALIZATION", 7002);
        }

        // Reached only when both the state check and the duration check pass.
        startGuard.verify();
    }

    private void setState(SessionState newState) {
        synchronized (stateLock) {  // Adjust state under locks, to avoid race conditions (e.g. onError() and onLicenseInfo() call at the same time)
            // Setting the current state again changes nothing and emits no event.
            if (newState != state) {

                if (dispatcher != null) {
                    // The listener is swapped before the state event is emitted, so batches
                    // handled after the change already follow the new state.
                    dispatcher.setListener(newState == SessionState.PROCESSING ? recordingListener : idleListener);
                }

                state = newState;
                eventEmitter.emit(new SessionEvent(SessionEventType.SESSION_STATE, newState));
            }
        }
    }

    private void stopFallDetection() {
        if (fallDetectionProcessor != null) {
            fallDetectionProcessor.stop();
        }
    }

    private void stopMeasurement() {
        // measurementLock serialises this with startMeasurement, so a stop cannot interleave with
        // a start that is in progress.
        synchronized (measurementLock) {
            SessionState currentState = getState();

            // In any other state this does nothing. When stops arrive from several paths, the
            // first one moves the state to STOPPING and the rest return.
            if (currentState == SessionState.STARTING || currentState == SessionState.PROCESSING) {
                cancelTimeout();
                setState(SessionState.STOPPING);

                try {
                    // Stop failures are emitted as ERROR events rather than thrown, because this
                    // runs from callbacks and worker threads.
                    primaryProcessor.stop();
                } catch (HealthMonitorException ex) {
                    eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, new ErrorData(ex.getDomain(), ex.getErrorCode())));
                }
            }
        }
    }

    private void startMeasurement(long duration) {
        synchronized (measurementLock) {
            // A stop, error, disconnect or terminate handled since start() has changed the state,
            // and the measurement is not started.
            if (getState() != SessionState.STARTING) {
                return;
            }

            // Drops processed-sample messages queued before this start. Without this, they would
            // reach the primary processor once PROCESSING installs recordingListener. Raw and
            // filtered messages are kept.
            dispatcher.removeMessages(0);
            errorCode = null;

            try {
                // This local shadows the field: the field is used when it is set, and otherwise a
                // name is generated.
                String measurementName = this.measurementName != null ? this.measurementName : SessionUtils.generateMeasurementName();
                MeasurementFolder folder = createFolder(measurementName);
                long id = primaryProcessor.startMeasurement(folder, config.getEnabledVitalSigns(), ppgDevice.getProcessedSampleSource().getID());

                // The converter is reset before PROCESSING, so the first forwarded batch goes
                // through a fresh converter.
                primaryConverter.reset();
                setState(SessionState.PROCESSING);
                eventEmitter.emit(new SessionEvent(SessionEventType.MEASUREMENT_START, new MeasurementInfo(id, measurementName, duration, folder, measurementMetadata)));
                // Scheduled last, only after the measurement has started; the handler is created
                // on this start_thread.
                scheduleTimeout(duration);
            } catch (HealthMonitorException ex) {
                // On failure the session returns to READY, so start can be called again.
                setState(SessionState.READY);
                eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, new ErrorData(ex.getDomain(), ex.getErrorCode())));
            }
        }
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            // The looper is the start_thread's, because scheduleTimeout creates the handler there;
            // quitting it ends that thread.
            timeoutHandler.getLooper().quitSafely();
        }
        timeoutHandler = null;
    }

    private void scheduleTimeout(long duration) {
        // Handler() binds to the calling thread's looper, which is start_thread when this is
        // called from startMeasurement.
        timeoutHandler = new Handler();
        // duration is in seconds, so 30 gives a 30000 ms delay. The state is rechecked because a
        // stop may already have moved it on.
        timeoutHandler.postDelayed(() -> {
            if (getState() == SessionState.PROCESSING) {
                stopMeasurement();
            }
        }, duration * 1000);
    }

    protected SessionState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    protected void start(long duration) {
        checkStartAllowed(duration);
        // STARTING is set synchronously, so a stop() right after start() is accepted and makes
        // startMeasurement return early.
        setState(SessionState.STARTING);
        HandlerThread thread = new HandlerThread("start_thread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // The measurement starts on start_thread, off the caller's thread; validation failures
        // above are thrown to the caller.
        handler.post(() -> {
            startMeasurement(duration);
            // With no timeout scheduled, nothing else runs here; else cancelTimeout ends the thread.
            if (timeoutHandler == null) {
                thread.quitSafely();
            }
        });
    }

    protected void stop() {
        switch (getState()) {
            case STARTING:
            case PROCESSING:
                HandlerThread thread = new HandlerThread("stop_thread");
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // quitSafely still runs messages already queued, so the posted stopMeasurement
                // runs before the thread ends.
                handler.post(this::stopMeasurement);
                thread.quitSafely();
                break;

            default:
                // Calling stop in READY, STOPPING or any other state throws SESSION 6005.
                throw new HealthMonitorException("SESSION", 6005);
        }
    }

    protected void terminate() {
        // Calls while TERMINATING or TERMINATED are ignored, which also stops onTerminate from
        // re-entering during teardown.
        if (getState() != SessionState.TERMINATED && getState() != SessionState.TERMINATING) {
            setState(SessionState.TERMINATING);

            if (ppgDevice != null) {
                // The session detaches before stopping the device, so it is no longer a listener
                // while the device stops.
                ppgDevice.removeListener(this);
                ppgDevice.stop();
            }

            if (primaryProcessor != null) {
                primaryProcessor.setListener(null);
                primaryProcessor.terminate();
            }

            if (fallDetectionProcessor != null) {
                fallDetectionProcessor.terminate();
            }

            if (sensorController != null) {
                sensorController.terminate();
            }

            // release nulls the dispatcher and collaborators, so the final setState swaps no
            // listener.
            release();
            setState(SessionState.TERMINATED);
        }
    }

    protected void startFallDetection() {
        try {
            // The name is always generated and gets a _fall_detection suffix; measurementName is
            // not used here.
            String measurementName = SessionUtils.generateMeasurementName() + "_fall_detection";
            MeasurementFolder folder = createFolder(measurementName);
            // Fall detection reads the raw sample source with an empty EnabledVitalSigns.
            long id = fallDetectionProcessor.startMeasurement(folder, new EnabledVitalSigns(), ppgDevice.getRawSampleSource().getID());

            fallDetectionConverter.reset();
            // No timeout is scheduled for fall detection, and 0 is reported as its duration.
            long duration = 0L;
            eventEmitter.emit(new SessionEvent(SessionEventType.FALL_DETECTION_MEASUREMENT_START, new MeasurementInfo(id, measurementName, duration, folder, fallDetectionMetadata)));
        } catch (HealthMonitorException ex) {
            // Failures are emitted rather than thrown, so onReady still goes on to set READY.
            eventEmitter.emit(new SessionEvent(SessionEventType.ERROR, new ErrorData(ex.getDomain(), ex.getErrorCode())));
        }
    }
}
