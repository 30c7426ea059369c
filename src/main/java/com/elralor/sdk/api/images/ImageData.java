/*
 * One frame for display: the bitmap, the analysed region in its pixels and the analyser's
 * validity, fed through a flow to the preview.
 */
package com.elralor.sdk.api.images;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ImageData {
    public final Bitmap image;
    /** In pixels of the image. */
    public final Rect roi;
    public final int validity;

    public ImageData(Bitmap image, Rect roi, int validity) {
        this.image = image;
        this.roi = roi;
        this.validity = validity;
    }
}
