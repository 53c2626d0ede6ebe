package com.lorvelix.util;

import android.media.MediaRecorder;

/**
 * Holds the one voice recorder of the app.
 */
public class RecorderManager {
    private static MediaRecorder recorder;

    public static synchronized MediaRecorder getRecorder() {
        return recorder;
    }

    /** Releases any previous recorder and makes a new one. */
    public static synchronized MediaRecorder createRecorder() {
        release();
        recorder = new MediaRecorder();
        return recorder;
    }

    /** Stops and releases the recorder; a recorder that never started only gets released. */
    public static synchronized void release() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
        recorder = null;
    }
}
