/*
 * Restarts the tracker's session with the stored stream selector. Unlike the listener-based tasks
 * here, it holds the tracker directly.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.data.StreamSelector;

class RestartSessionTask implements Runnable{


    final PlayerTrack tracker;
    final StreamSelector videoInfo;

    RestartSessionTask(PlayerTrack tracker, StreamSelector videoInfo){
        this.tracker = tracker;
        this.videoInfo = videoInfo;

    }
    @Override
    public void run() {
        tracker.session.restartSession(videoInfo);
    }
}
