/*
 * Runnable that passes the stored index to the session's finish tracker through onIndexUpdate when
 * it runs.
 */
package com.youku.playerservice.statistics;

class EpisodeIndexTask implements Runnable{
    final PlayerTrackListener listener;
    final int index;

    EpisodeIndexTask(PlayerTrackListener listener, int index){
        this.listener = listener;
        this.index = index;
    }
    @Override
    public void run() {
        listener.tracker.session.finishTracker.onIndexUpdate(index);
    }
}
