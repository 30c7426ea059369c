/*
 * Pairs one camera bitmap with its capture time. SessionCore analyses the bitmap and uses the
 * timestamp as the time of a sample.
 */
package com.elralor.sdk;

import android.graphics.Bitmap;

public class CameraFrame {
    private final Bitmap image;
    private final long timestamp;

    public CameraFrame(Bitmap image, long timestamp) {
        this.image = image;
        this.timestamp = timestamp;
    }

    public Bitmap getImage() { return image; }

    /** Milliseconds. */
    public long getTimestamp() { return timestamp; }
}
