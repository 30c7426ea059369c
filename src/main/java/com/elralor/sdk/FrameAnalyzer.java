/*
 * Reduces one camera frame to a region, a validity and a signal value.
 */
package com.elralor.sdk;

import com.elralor.sdk.processing.CoreProcessResult;

public interface FrameAnalyzer {
    CoreProcessResult analyze(CameraFrame frame);
}
