/*
 * Runnable that holds a finish event and its context and, when run, passes both to the owner's
 * deliverFinish, so that call can be posted to another thread.
 */
package com.youku.network.call;

import b.a.h;

class FinishEventTask implements Runnable {
    final HttpCallbackWrapper owner;
    final h finishEvent;
    final Object context;

    FinishEventTask(HttpCallbackWrapper owner, h finishEvent, Object context) {
        this.owner = owner;
        this.finishEvent = finishEvent;
        this.context = context;
    }

    @Override
    public void run() {
        owner.deliverFinish(finishEvent, context);
    }
}
