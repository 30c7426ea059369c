/*
 * Streams samples to its DeviceListeners between start and stop, naming a source for each of its
 * three sample stages.
 */
package com.elralor.sdk;

public interface PpgDevice {
    interface SampleSource {
        String getID();
    }

    void addListener(DeviceListener listener);
    void removeListener(DeviceListener listener);
    void start();
    void stop();
    SampleSource getRawSampleSource();
    SampleSource getFilteredSampleSource();
    SampleSource getProcessedSampleSource();
}
