/*
 * Static helpers for sessions: unique measurement names, and conversion of a fractional region to
 * pixels.
 */
package com.elralor.sdk;

import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class SessionUtils {
    /** IMAGE keeps the camera image's x axis; MIRRORED flips it, as a front-camera preview shows it. */
    public enum CoordinateSystem { IMAGE, MIRRORED }

    /**
     * Shared by all calls in the process, so two names made in the same second still differ by
     * their suffix.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private SessionUtils() {}

    public static String generateMeasurementName() {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "measurement_" + time + "_" + COUNTER.incrementAndGet();
    }

    /** @param roi the region as fractions (0 to 1) of the image's width and height */
    public static Rect toPixelRect(RectF roi, int width, int height, CoordinateSystem coordinateSystem) {
        int left = Math.round(roi.left * width);
        int right = Math.round(roi.right * width);
        if (coordinateSystem == CoordinateSystem.MIRRORED) {
            // Taken from the old right before right is overwritten. With width 100 and fractions
            // 0.1 to 0.5, pixels 10 to 50 become 50 to 90.
            int mirroredLeft = width - right;
            right = width - left;
            left = mirroredLeft;
        }
        return new Rect(left, Math.round(roi.top * height), right, Math.round(roi.bottom * height));
    }
}
