/*
 * Runnable that passes the stored index to the session's finish tracker through onIndexSet when it
 * runs.
 */
package com.youku.playerservice.statistics;

class SetIndexTask implements Runnable{
    final PlayerTrackListener listener;
    final int index;
    SetIndexTask(PlayerTrackListener listener, int index){
        this.listener = listener;
        this.index = index;
    }
    @Override
    public void run() {
        listener.tracker.session.finishTracker.onIndexSet(index);
    }
}
