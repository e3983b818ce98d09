/*
 * Reports a video switch with true on the session. The player's play video info and current video
 * info are read at the moment the task runs.
 */
package com.youku.playerservice.statistics;

class ReportSwitchTrueTask implements Runnable{

    final PlayerTrackListener listener;

    ReportSwitchTrueTask(PlayerTrackListener listener){
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.tracker.session.reportVideoSwitch(true, listener.tracker.player
                .getPlayVideoInfo(), listener.tracker.player
                .getCurrentVideoInfo());
    }
}
