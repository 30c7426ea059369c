package com.elralor.sdk.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elralor.sdk.CameraFrame;
import com.elralor.sdk.FrameAnalyzer;
import com.elralor.sdk.SessionUtils;
import com.elralor.sdk.processing.CoreProcessResult;

/**
 * Stand-in for the face-analysis core. Its region of interest is the frame's centre (a fixed
 * region, where the core would find the face); the region's brightness gives its validity and its
 * mean green level the frame's signal value.
 */
public class CentreRegionAnalyzer implements FrameAnalyzer {
    public static final int VALID = 0;
    public static final int TOO_DARK = 1;
    public static final int TOO_BRIGHT = 2;

    @Override
    public CoreProcessResult analyze(CameraFrame frame) {
        RectF roi = new RectF(0.25f, 0.25f, 0.75f, 0.75f);
        Bitmap image = frame.getImage();
        Rect region = SessionUtils.toPixelRect(roi, image.getWidth(), image.getHeight(), SessionUtils.CoordinateSystem.IMAGE);
        int[] pixels = new int[region.width() * region.height()];
        image.getPixels(pixels, 0, region.width(), region.left, region.top, region.width(), region.height());
        double green = 0;
        double brightness = 0;
        for (int pixel : pixels) {
            green += Color.green(pixel);
            brightness += (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0;
        }
        green /= pixels.length;
        brightness /= pixels.length;
        int validity = brightness < 40 ? TOO_DARK : brightness > 220 ? TOO_BRIGHT : VALID;
        return new CoreProcessResult(roi, validity, green);
    }
}
