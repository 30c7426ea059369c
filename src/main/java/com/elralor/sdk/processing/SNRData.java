/*
 * Has no fields; the bridge sends it as an empty map.
 */
package com.elralor.sdk.processing;

public class SNRData {
}
