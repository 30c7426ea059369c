/*
 * One timestamped reading. SampleConverter turns its millisecond timestamp into seconds since a
 * measurement's first sample.
 */
package com.elralor.sdk;

public class DeviceSample {
    private final long timestamp;
    private final double value;

    public DeviceSample(long timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    /** Milliseconds. */
    public long getTimestamp() { return timestamp; }

    public double getValue() { return value; }
}
