/*
 * Has no fields, yet it is passed to DeviceListener.onDeviceInfo.
 */
package com.elralor.sdk.api.ppg_device_scanner;

public class PPGDeviceInfo {
}
