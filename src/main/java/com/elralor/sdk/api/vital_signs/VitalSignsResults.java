/*
 * The list of vital signs a measurement produced, carried inside FinalResults.
 */
package com.elralor.sdk.api.vital_signs;

import java.util.List;

public class VitalSignsResults {
    public final List<VitalSign> vitalSigns;

    public VitalSignsResults(List<VitalSign> vitalSigns) {
        this.vitalSigns = vitalSigns;
    }
}
