/*
 * One frame's analysis. SessionCore sends the value on as a sample, and the subclass building
 * ImageData receives the whole result.
 */
package com.elralor.sdk.processing;

import android.graphics.RectF;

public class CoreProcessResult {
    private final RectF roi;
    private final int imageValidity;
    private final double value;

    /**
     * @param roi the analysed region as fractions (0 to 1) of the image's width and height
     * @param value the frame's signal value
     */
    public CoreProcessResult(RectF roi, int imageValidity, double value) {
        this.roi = roi;
        this.imageValidity = imageValidity;
        this.value = value;
    }

    /**
     * SessionUtils.toPixelRect turns these fractions into pixels.
     */
    public RectF getROI() { return roi; }

    public int getImageValidity() { return imageValidity; }

    public double getValue() { return value; }
}
