/*
 * A measurement's outcome, sent as FINAL_RESULTS; only this package can construct it. The tests
 * find a processor error's code here.
 */
package com.elralor.sdk.session;

import com.elralor.sdk.api.vital_signs.VitalSignsResults;

public class FinalResults {
    public final VitalSignsResults results;
    /** Null when the measurement ended without an error. */
    public final Integer errorCode;

    FinalResults(VitalSignsResults results, Integer errorCode) {
        this.results = results;
        this.errorCode = errorCode;
    }
}
