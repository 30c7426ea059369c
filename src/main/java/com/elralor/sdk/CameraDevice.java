/*
 * SessionCore registers its frame handler here once, as it is built.
 */
package com.elralor.sdk;

import java.util.function.Consumer;

/** A PPG device that also hands on each camera frame. */
public interface CameraDevice extends PpgDevice {
    void setFrameListener(Consumer<CameraFrame> listener);
}
