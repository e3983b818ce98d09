/*
 * Thread-safe FIFO of Dispatch nodes linked through their next fields, with every method locking
 * the queue itself. enqueue appends at the tail and wakes waiters, while poll waits only when the
 * queue is empty, so it can still return null after a timeout or a spurious wakeup.
 */
package com.youku.kubus;

final class EventQueue {
    private Dispatch head;
    private Dispatch tail;

    synchronized void enqueue(final Dispatch dispatch) {
        if(dispatch == null) throw new NullPointerException("null cannot be enqueued");
        if(tail != null) {
            tail.next = dispatch;
            tail = dispatch;
        } else if (head == null) {
            tail = dispatch;
            head = dispatch;
        } else {
            // Both enqueue and dequeue set head and tail together, so this is reached only if they
            // fall out of step.
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    synchronized Dispatch dequeue() {
        final Dispatch dispatch = head;
        if (head != null) {
            head = dispatch.next;
            if(head == null) {
                tail = null;
            }
        }
        return dispatch;
    }

    synchronized Dispatch poll(final int millis) throws InterruptedException {
        // Following Object.wait, a millis of 0 waits with no timeout.
        if(head == null) wait(millis);
        return dequeue();
    }
}
