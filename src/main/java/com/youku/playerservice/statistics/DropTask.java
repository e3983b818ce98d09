/*
 * Runnable that passes the stored dropSize value to the current session's statistics data through
 * onDrop when it runs.
 */
package com.youku.playerservice.statistics;

class DropTask implements Runnable{

    final PlayerTrackListener listener;
    final int dropSize;

    DropTask(PlayerTrackListener listener, int dropSize){
        this.listener = listener;
        this.dropSize = dropSize;
    }
    @Override
    public void run() {
        listener.tracker.session.statisticsData.onDrop(dropSize);
    }
}
