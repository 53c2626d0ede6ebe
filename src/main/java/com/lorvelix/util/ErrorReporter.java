package com.lorvelix.util;

import android.util.Log;

/**
 * Records notable failures and protocol checkpoints to the error log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
