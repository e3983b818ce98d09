/*
 * Handles the start of the real video. It marks the player's play time track done and passes the
 * stream selector to the session's onSwitch. It then calls finishPlay with 2 for the same
 * selector.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.data.StreamSelector;

class RealVideoStartTask implements Runnable{

    final PlayerTrackListener listener;
    final StreamSelector videoInfo;

    RealVideoStartTask(PlayerTrackListener listener, StreamSelector videoInfo){
        this.listener = listener;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onRealVideoStart");
        listener.tracker.player.getPlayTimeTrack().onPlayDone();
        listener.tracker.session.onSwitch(videoInfo);
        listener.tracker.session.finishPlay(2, videoInfo);
    }
}
