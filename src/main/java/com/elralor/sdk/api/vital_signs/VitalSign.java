/*
 * One named vital-sign value; the tests' final pulse is one with value 75.0.
 */
package com.elralor.sdk.api.vital_signs;

public class VitalSign {
    public final String type;
    public final double value;

    public VitalSign(String type, double value) {
        this.type = type;
        this.value = value;
    }
}
