/*
 * Restarts the session reached through the listener's tracker when the task runs, passing the
 * stream selector given at construction.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.data.StreamSelector;

class RestartTask implements Runnable{

    final PlayerTrackListener listener;
    final StreamSelector videoInfo;

    RestartTask(PlayerTrackListener listener, StreamSelector videoInfo){
        this.listener = listener;
        this.videoInfo = videoInfo;
    }
    @Override
    public void run() {
        listener.tracker.session.restartSession(videoInfo);
    }
}
