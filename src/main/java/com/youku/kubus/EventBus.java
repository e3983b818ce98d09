/*
 * post copies the subscription list under the lock and delivers outside it, so handlers can
 * register, unregister or post without changing the list being walked. deliver queues every
 * dispatch before running any, and an exception from one handler stops the rest.
 */
package com.youku.kubus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers each event on the posting thread to every public method of a registered subscriber that
 * takes a single Event; subscribers tell the events apart by Event.type. The last sticky event of
 * each type is kept and handed to subscribers that register later.
 */
public class EventBus {
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Map<String, Event> stickyEvents = new HashMap<>();

    public void register(Object subscriber) {
        List<Subscription> added = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Inherited public methods count too; the parameter must be exactly Event, not a
            // subclass or Object.
            if (types.length == 1 && types[0] == Event.class) {
                added.add(new Subscription(subscriber, method));
            }
        }
        List<Event> sticky;
        synchronized (this) {
            subscriptions.addAll(added);
            // Sticky events are copied under the same lock as the add, then replayed only to the
            // new subscriptions, not to existing ones.
            sticky = new ArrayList<>(stickyEvents.values());
        }
        for (Event event : sticky) {
            deliver(added, event);
        }
    }

    /**
     * A subscriber that was never registered is ignored.
     */
    public synchronized void unregister(Object subscriber) {
        // Walks backwards so that removing index i does not shift entries still to be visited.
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).subscriber == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(Event event) {
        List<Subscription> current;
        synchronized (this) {
            current = new ArrayList<>(subscriptions);
        }
        deliver(current, event);
    }

    public void postSticky(Event event) {
        synchronized (this) {
            stickyEvents.put(event.type, event);
        }
        post(event);
    }

    /**
     * Null when no sticky event of that type was posted.
     */
    public synchronized Event getStickyEvent(String type) {
        return stickyEvents.get(type);
    }

    private static void deliver(List<Subscription> targets, Event event) {
        EventQueue queue = new EventQueue();
        for (Subscription subscription : targets) {
            queue.enqueue(Dispatch.obtain(subscription, event));
        }
        Dispatch dispatch;
        while ((dispatch = queue.dequeue()) != null) {
            Subscription subscription = dispatch.subscription;
            Event queued = dispatch.event;
            // The dispatch is recycled after its fields are copied out and before the handler
            // runs, so a reentrant post can reuse it.
            Dispatch.recycle(dispatch);
            subscription.deliver(queued);
        }
    }
}
