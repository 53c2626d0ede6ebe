/*
 * Forwards app log calls to android.util.Log at debug, info, verbose, warning and error levels.
 * Short aliases such as d, i, e and logError lead to the same methods.
 */
package com.lorvelix.util;

import android.util.Log;

/**
 * The app's log facade over android.util.Log. One-argument forms log under the default tag; an
 * instance only forwards to the static forms.
 */
public class Logger {
    private static final String DEFAULT_TAG = "lorvelix";

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        // log writes at verbose level, below debug.
        Log.v(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logException(Exception e) {
        // Logs the exception with its stack trace under the default tag.
        Log.e(DEFAULT_TAG, "exception", e);
    }
}
