/*
 * Hands out clock-based ids in microseconds, each strictly greater than the last, even within one
 * millisecond or across threads.
 */
package com.lorvelix.message;

import java.util.concurrent.atomic.AtomicLong;

/** Local ids of own messages: increasing, far above the server's ids. */
public class MsgIdGenerator {
    private static final MsgIdGenerator instance = new MsgIdGenerator();
    private final AtomicLong last = new AtomicLong();

    public static MsgIdGenerator getInstance() {
        return instance;
    }

    public String nextId() {
        long now = System.currentTimeMillis() * 1000L;
        long prev;
        long next;
        do {
            prev = last.get();
            // At 5 ms the first id is 5000, and a second call in that same millisecond gets 5001.
            next = Math.max(now, prev + 1);
        } while (!last.compareAndSet(prev, next));
        return String.valueOf(next);
    }
}
