/*
 * Describes a started measurement and is sent as MEASUREMENT_START event data. In the tests, its
 * duration equals the requested seconds and its name is reused as its recording folder's name.
 */
package com.elralor.sdk.internal;

import java.util.Map;

public class MeasurementInfo {
    public final long id;
    public final String name;
    /** Seconds. */
    public final long duration;
    public final MeasurementFolder folder;
    public final Map metadata;

    public MeasurementInfo(long id, String name, long duration, MeasurementFolder folder, Map metadata) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.folder = folder;
        this.metadata = metadata;
    }
}
