/*
 * Binds a subscriber object to one reflected method and invokes it for each delivered event.
 */
package com.youku.kubus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One subscriber method, a public method taking a single Event.
 */
final class Subscription {
    final Object subscriber;
    final Method method;

    Subscription(Object subscriber, Method method) {
        this.subscriber = subscriber;
        this.method = method;
        // Subscribers are often private or anonymous classes.
        method.setAccessible(true);
    }

    void deliver(Event event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            // Checked reflection failures are rethrown unchecked; a handler's own exception is
            // unwrapped from InvocationTargetException and rethrown inside a RuntimeException.
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
