/*
 * Marks a DeviceSample as processed; it adds no fields of its own.
 */
package com.elralor.sdk;

public class ProcessedSample extends DeviceSample {
    public ProcessedSample(long timestamp, double value) { super(timestamp, value); }
}
