package com.elralor.sdk.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elralor.sdk.CameraDevice;
import com.elralor.sdk.CameraFrame;
import com.elralor.sdk.DeviceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the phone's camera (a device). It plays the image files of the folder that the
 * system property elralor.camera.frames names, in name order and over again, as camera frames at
 * a fixed frame rate on its own thread, and reports onReady once it has frames to play.
 */
public class FolderCamera implements CameraDevice, CameraDevice.SampleSource {
    public static final String FRAMES_PROPERTY = "elralor.camera.frames";
    public static final int FRAMES_PER_SECOND = 10;

    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Consumer<CameraFrame> frameListener;
    private Thread thread;

    @Override public void addListener(DeviceListener listener) { listeners.add(listener); }

    @Override public void removeListener(DeviceListener listener) { listeners.remove(listener); }

    @Override public void setFrameListener(Consumer<CameraFrame> listener) { frameListener = listener; }

    @Override
    public synchronized void start() {
        thread = new Thread(this::play, "camera");
        thread.start();
    }

    @Override
    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void play() {
        File[] files = new File(System.getProperty(FRAMES_PROPERTY, "")).listFiles();
        List<Bitmap> images = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                Bitmap image = BitmapFactory.decodeFile(file.getPath());
                if (image != null) {
                    images.add(image);
                }
            }
        }
        if (images.isEmpty()) {
            return;
        }
        for (DeviceListener listener : listeners) {
            listener.onReady();
        }
        try {
            for (long index = 0; !Thread.currentThread().isInterrupted(); index++) {
                Consumer<CameraFrame> target = frameListener;
                if (target != null) {
                    target.accept(new CameraFrame(images.get((int) (index % images.size())), index * 1000 / FRAMES_PER_SECOND));
                }
                Thread.sleep(1000 / FRAMES_PER_SECOND);
            }
        } catch (InterruptedException stopped) {
            // stop() ends the playing
        }
    }

    @Override public SampleSource getRawSampleSource() { return this; }

    @Override public SampleSource getFilteredSampleSource() { return this; }

    @Override public SampleSource getProcessedSampleSource() { return this; }

    @Override public String getID() { return "camera"; }
}
