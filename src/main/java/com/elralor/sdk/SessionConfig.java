/*
 * Immutable settings for one session: the enabled vital signs, the recording switch and folder,
 * and the allowed duration range.
 */
package com.elralor.sdk;

import com.elralor.sdk.session.EnabledVitalSigns;

public class SessionConfig {
    private final EnabledVitalSigns enabledVitalSigns;
    /**
     * When recording is on, the tests find each measurement's samples.csv in a folder named after
     * it.
     */
    private final boolean recordingEnabled;
    private final String recordingDirectory;
    /**
     * The tests show start refused with INITIALIZATION 7002 outside this range. With 1 and 60,
     * starts of 0 and 61 fail, while 60 goes on to the licence check.
     */
    private final long minDuration;
    private final long maxDuration;

    /** Durations in seconds. */
    public SessionConfig(EnabledVitalSigns enabledVitalSigns, boolean recordingEnabled, String recordingDirectory,
                         long minDuration, long maxDuration) {
        this.enabledVitalSigns = enabledVitalSigns;
        this.recordingEnabled = recordingEnabled;
        this.recordingDirectory = recordingDirectory;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    public EnabledVitalSigns getEnabledVitalSigns() { return enabledVitalSigns; }

    public boolean isRecordingEnabled() { return recordingEnabled; }

    public String getRecordingDirectory() { return recordingDirectory; }

    public long getMinDuration() { return minDuration; }

    public long getMaxDuration() { return maxDuration; }
}
