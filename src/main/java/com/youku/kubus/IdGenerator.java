/*
 * incrementAndGet is atomic, so ids stay unique and increasing across threads.
 */
package com.youku.kubus;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide increasing ids for events, starting at 1.
 */
final class IdGenerator {
    private static final AtomicLong lastId = new AtomicLong();

    static long nextId() {
        return lastId.incrementAndGet();
    }
}
