/*
 * Runnable that passes the stored index to the session's finish tracker through onIndexChange when
 * it runs.
 */
package com.youku.playerservice.statistics;

class FinishIndexTask implements Runnable{

    final PlayerTrackListener listener;

    final int index;

    FinishIndexTask(PlayerTrackListener listener, int index){
        this.listener = listener;
        this.index = index;
    }
    @Override
    public void run() {
        listener.tracker.session.finishTracker.onIndexChange(index);
    }
}
