/*
 * Passes the player's current video info, read when the task runs, to the session's play tracker
 * as a start request.
 */
package com.youku.playerservice.statistics;

class OnStartRequestTask implements Runnable{

    final PlayerTrackListener listener;
    OnStartRequestTask(PlayerTrackListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.tracker.session.playTracker.onStartRequest(listener.tracker.player
                .getCurrentVideoInfo());
    }
}
