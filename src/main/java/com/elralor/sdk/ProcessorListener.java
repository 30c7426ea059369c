/*
 * Callbacks a SignalProcessor makes with its outputs: live and full vital-sign results, quality
 * data, warnings, errors and falls. Each call passes the processor itself, so one listener can
 * serve several processors. The session tests show onProcessorError ending the running measurement
 * with final results carrying the code, while onWarning only passes a WARNING event on.
 */
package com.elralor.sdk;

import com.elralor.sdk.api.alerts.ErrorData;
import com.elralor.sdk.api.alerts.WarningData;
import com.elralor.sdk.api.fall_detection.FallDetectionData;
import com.elralor.sdk.api.vital_signs.VitalSign;
import com.elralor.sdk.api.vital_signs.VitalSignsResults;
import com.elralor.sdk.processing.AmbienceData;
import com.elralor.sdk.processing.PAIData;
import com.elralor.sdk.processing.SNRData;

public interface ProcessorListener {
    void onAmbienceData(AmbienceData data, SignalProcessor processor);
    void onProcessorError(ErrorData errorData, SignalProcessor processor);
    void onFallDetected(FallDetectionData data, SignalProcessor processor);
    void onVitalSignsResults(VitalSignsResults results, SignalProcessor processor);
    void onPaiData(PAIData pai, SignalProcessor processor);
    void onSnrData(SNRData snr, SignalProcessor processor);
    void onVitalSign(VitalSign sign, SignalProcessor processor);
    void onWarning(WarningData warningData, SignalProcessor processor);
}
