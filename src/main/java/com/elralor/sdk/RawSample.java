/*
 * Marks a DeviceSample as raw; it adds no fields of its own.
 */
package com.elralor.sdk;

public class RawSample extends DeviceSample {
    public RawSample(long timestamp, double value) { super(timestamp, value); }
}
