package com.lorvelix.engine;

/** The current time in ms, corrected by the IM server's clock. */
public class SyncTime {
    private static volatile long offsetMillis;

    /** Called with the server time (seconds) of each reply that carries one. */
    public static void onServerTime(long serverSeconds) {
        long offset = serverSeconds * 1000L - System.currentTimeMillis();
        if (Math.abs(offset) > 1000L) {
            offsetMillis = offset;
        } else {
            offsetMillis = 0L;
        }
    }

    public static long now() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public static long currentTime() {
        return now();
    }
}
