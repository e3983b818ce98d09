/*
 * Pooled list node pairing an event with a subscription and a link to the next node, so queues can
 * chain dispatches without allocating each time. obtain reuses the most recently pooled node or
 * allocates one; recycle clears all three fields and returns the node to a shared, lock-guarded
 * pool capped at 10000 entries.
 */
package com.youku.kubus;

import java.util.ArrayList;
import java.util.List;

final class Dispatch {
    Dispatch next;
    Event event;
    Subscription subscription;

    private Dispatch(Event event, Subscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    static Dispatch obtain(final Subscription subscription, final Event event) {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                final Dispatch dispatch = pool.remove(size - 1);
                dispatch.event = event;
                dispatch.subscription = subscription;
                // Resetting next keeps a reused node from carrying a stale chain into a queue.
                dispatch.next = null;
                return dispatch;
            }
        }
        return new Dispatch(event, subscription);
    }

    static void recycle(final Dispatch dispatch) {
        dispatch.event = null;
        dispatch.subscription = null;
        dispatch.next = null;
        synchronized (pool) {
            if (pool.size() < MAX_POOL_SIZE) {
                pool.add(dispatch);
            }
        }
    }

    private static final List<Dispatch> pool = new ArrayList<>();
    private static final int MAX_POOL_SIZE = 10000;
}
