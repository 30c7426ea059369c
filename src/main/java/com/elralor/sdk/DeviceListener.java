/*
 * Callbacks a device makes to its listeners as it connects, streams samples at three stages,
 * reports battery and device info, and fails. Samples arrive in arrays, so one call may carry
 * several.
 */
package com.elralor.sdk;

import com.elralor.sdk.api.alerts.ErrorData;
import com.elralor.sdk.api.ppg_device_scanner.PPGDeviceInfo;

public interface DeviceListener {
    void onReady();
    void onDeviceDisconnected();
    void onBatteryLevel(Integer level);
    void onRawSamples(RawSample[] samples);
    void onFilteredSamples(ProcessedSample[] samples);
    void onProcessedSamples(DeviceSample[] samples);
    void onDeviceInfo(PPGDeviceInfo info);
    void onErrorAndStop(ErrorData errorData);
}
