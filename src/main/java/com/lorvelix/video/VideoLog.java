/*
 * Routes all log calls through a replaceable static sink whose default forwards each level to
 * android.util.Log. Assigning another sink redirects every message, and assigning null silences
 * logging, since each static method checks for null first.
 */
package com.lorvelix.video;

import android.util.Log;

public class VideoLog {

    public static LogSink sink = new LogSink() {
        @Override
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }
    };

    /**
     * One method per level; a custom sink decides how each level is recorded.
     */
    public interface LogSink {
         void info(String tag, String msg);
         void error(String tag, String msg);
         void warn(String tag, String msg);
         void debug(String tag, String msg);
    }

    public static void info(String tag, String msg) {
        if (sink != null) {
            sink.info(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (sink != null) {
            sink.error(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (sink != null) {
            sink.warn(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (sink != null) {
            sink.debug(tag, msg);
        }
    }

}
