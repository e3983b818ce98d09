/*
 * Logs an onStart event, then passes the player's current video info, read when the task runs, to
 * the session's play tracker through onStartRequest.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;

class OnStartTask implements Runnable{
    final PlayerTrackListener listener;

    OnStartTask(PlayerTrackListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onStart ");
        listener.tracker.session.playTracker.onStartRequest(listener.tracker.player
                .getCurrentVideoInfo());
    }
}
