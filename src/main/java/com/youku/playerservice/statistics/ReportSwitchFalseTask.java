/*
 * Reports a video switch with false on the session. The player's play video info and current video
 * info are read at the moment the task runs.
 */
package com.youku.playerservice.statistics;

class ReportSwitchFalseTask implements Runnable{

    final PlayerTrackListener listener;

    ReportSwitchFalseTask(PlayerTrackListener listener){
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.tracker.session.reportVideoSwitch(false, listener.tracker.player
                .getPlayVideoInfo(), listener.tracker.player
                .getCurrentVideoInfo());
    }
}
