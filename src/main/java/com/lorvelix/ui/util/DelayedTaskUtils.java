/*
 * Every caller shares one Handler bound to the main looper, so tasks run on the UI thread
 * whichever thread posts them.
 */
package com.lorvelix.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, now or later.
 */
public class DelayedTaskUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    /**
     * Removes only pending runs of this same Runnable instance; a run already in progress is not
     * stopped.
     */
    public static void cancel(Runnable task) {
        MAIN.removeCallbacks(task);
    }
}
