/*
 * Passes the player's current video info, read when the task runs, to the session's switch tracker
 * through onSwitchVideoInfo.
 */
package com.youku.playerservice.statistics;

class SwitchVideoTask implements Runnable{

    final PlayerTrackListener listener;
    SwitchVideoTask(PlayerTrackListener listener){
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.tracker.session.switchTracker.onSwitchVideoInfo(listener.tracker.player
                .getCurrentVideoInfo());
    }
}
