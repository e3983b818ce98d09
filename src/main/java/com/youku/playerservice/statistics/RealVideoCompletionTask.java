/*
 * Logs completion of the real video and restarts the current session through restartSession. The
 * stream selector passed in at construction goes along with the restart.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.data.StreamSelector;

class RealVideoCompletionTask implements Runnable{

    final PlayerTrackListener listener;
    final StreamSelector videoInfo;

    RealVideoCompletionTask(PlayerTrackListener listener, StreamSelector videoInfo){
        this.listener = listener;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onRealVideoCompletion ");
        listener.tracker.session.restartSession(videoInfo);
    }
}
