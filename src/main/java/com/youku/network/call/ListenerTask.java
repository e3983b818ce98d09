/*
 * Runnable that passes the owner's response, read at run time, to the owner's listener.
 */
package com.youku.network.call;

class ListenerTask implements Runnable {
    final HttpCallbackWrapper owner;

    ListenerTask(HttpCallbackWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.onResult(owner.response);
    }
}
