/*
 * Receives each frame's ImageData; SessionCore calls it once per camera frame.
 */
package com.elralor.sdk;

import com.elralor.sdk.api.images.ImageData;

public interface SessionCallbacks {
    void onImageData(ImageData imageData);
}
