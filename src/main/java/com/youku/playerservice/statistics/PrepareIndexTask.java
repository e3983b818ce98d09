/*
 * Runnable that passes the stored index to the session's finish tracker through onPrepareIndex
 * when it runs.
 */
package com.youku.playerservice.statistics;

class PrepareIndexTask implements Runnable{
    final PlayerTrackListener listener;
    final int index;

    PrepareIndexTask(PlayerTrackListener listener, int index){
        this.listener = listener;
        this.index = index;
    }
    @Override
    public void run() {
        listener.tracker.session.finishTracker.onPrepareIndex(index);
    }
}
