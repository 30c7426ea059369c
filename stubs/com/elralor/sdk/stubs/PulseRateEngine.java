package com.elralor.sdk.stubs;

import com.elralor.sdk.ProcessorListener;
import com.elralor.sdk.SignalProcessor;
import com.elralor.sdk.api.HealthMonitorException;
import com.elralor.sdk.api.vital_signs.VitalSign;
import com.elralor.sdk.api.vital_signs.VitalSignsResults;
import com.elralor.sdk.internal.MeasurementFolder;
import com.elralor.sdk.session.EnabledVitalSigns;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vital-signs engine. From the samples of the running measurement it computes
 * the pulse rate in beats per minute, a beat each time the signal rises through its mean. It
 * reports it live once a second of signal and as the results on stop, and writes the samples to
 * the measurement's folder when it is given one.
 */
public class PulseRateEngine implements SignalProcessor {
    public static final String PULSE_RATE = "pulseRate";

    private final List<double[]> samples = new ArrayList<>();
    private ProcessorListener listener;
    private MeasurementFolder folder;
    private long measurementId;
    private double lastReport;

    @Override
    public synchronized void process(double[][] rows, String deviceID) {
        samples.addAll(Arrays.asList(rows));
        double now = samples.get(samples.size() - 1)[0];
        if (now - lastReport < 1 || listener == null) {
            return;
        }
        Double pulseRate = pulseRate();
        if (pulseRate != null) {
            lastReport = now;
            listener.onVitalSign(new VitalSign(PULSE_RATE, pulseRate), this);
        }
    }

    @Override
    public synchronized void setListener(ProcessorListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized long startMeasurement(MeasurementFolder folder, EnabledVitalSigns enabledVitalSigns, String sourceID) {
        samples.clear();
        lastReport = 0;
        this.folder = folder;
        return ++measurementId;
    }

    @Override
    public void stop() {
        List<VitalSign> results = new ArrayList<>();
        ProcessorListener target;
        synchronized (this) {
            Double pulseRate = pulseRate();
            if (pulseRate != null) {
                results.add(new VitalSign(PULSE_RATE, pulseRate));
            }
            if (folder != null) {
                writeSamples(new File(folder.getFullPath(), "samples.csv"));
            }
            target = listener;
        }
        if (target != null) {
            target.onVitalSignsResults(new VitalSignsResults(results), this);
        }
    }

    @Override
    public synchronized void terminate() {
        samples.clear();
        listener = null;
    }

    private Double pulseRate() {
        double mean = 0;
        for (double[] sample : samples) {
            mean += sample[1] / samples.size();
        }
        int beats = 0;
        double first = 0;
        double last = 0;
        for (int i = 1; i < samples.size(); i++) {
            if (samples.get(i - 1)[1] < mean && samples.get(i)[1] >= mean) {
                last = samples.get(i)[0];
                if (beats++ == 0) {
                    first = last;
                }
            }
        }
        return beats < 2 ? null : 60 * (beats - 1) / (last - first);
    }

    private void writeSamples(File file) {
        try (PrintWriter out = new PrintWriter(file)) {
            out.println("seconds,value");
            for (double[] sample : samples) {
                out.println(sample[0] + "," + sample[1]);
            }
        } catch (IOException e) {
            throw new HealthMonitorException("RECORDER", 5002);
        }
    }
}
