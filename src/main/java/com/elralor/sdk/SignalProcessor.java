/*
 * Turns sample rows into results reported to its ProcessorListener. A measurement is opened with
 * startMeasurement and ended with stop, and terminate releases the processor.
 */
package com.elralor.sdk;

import com.elralor.sdk.internal.MeasurementFolder;
import com.elralor.sdk.session.EnabledVitalSigns;

public interface SignalProcessor {
    /** @param samples rows of {seconds since the measurement started, value} */
    void process(double[][] samples, String deviceID);
    void setListener(ProcessorListener listener);
    long startMeasurement(MeasurementFolder folder, EnabledVitalSigns enabledVitalSigns, String sourceID);
    void stop();
    void terminate();
}
