/*
 * Remembers the first timestamp since the last reset and expresses later samples relative to it.
 */
package com.elralor.sdk.session;

import com.elralor.sdk.DeviceSample;

/** Turns device samples into the processor's rows of {seconds since the measurement started, value}. */
class SampleConverter {
    private Long start;

    synchronized double[][] convert(DeviceSample[] samples) {
        double[][] rows = new double[samples.length][];
        for (int i = 0; i < samples.length; i++) {
            if (start == null) {
                start = samples[i].getTimestamp();
            }
            // Samples at 5000 ms and then 5250 ms give times 0.0 and 0.25. An empty array leaves
            // start unset.
            rows[i] = new double[] {(samples[i].getTimestamp() - start) / 1000.0, samples[i].getValue()};
        }
        return rows;
    }

    synchronized void reset() {
        start = null;
    }
}
