/*
 * Logs an update of the current index and forwards that index to the session's play tracker
 * through onIndexChanged. The index argument is kept as currentIndex until the task runs.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;

class IndexUpdateTask implements Runnable{

    final PlayerTrackListener listener;
    final int currentIndex;

    IndexUpdateTask(PlayerTrackListener listener, int index){
        this.listener = listener;
        this.currentIndex = index;
    }
    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack",
                "onVideoCurrentIndexUpdate ------> " + currentIndex);
        listener.tracker.session.playTracker.onIndexChanged(currentIndex);
    }
}
