/*
 * Has no fields, so the bridge sends it to JS as an empty map.
 */
package com.elralor.sdk.api.fall_detection;

public class FallDetectionData {
}
