/*
 * Passes the stream selector given at construction to the session's play tracker through
 * onVideoInfoLoaded, without reading anything from the player.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.data.StreamSelector;

class VideoInfoTask implements Runnable{

    final PlayerTrackListener listener;
    final StreamSelector videoInfo;

    VideoInfoTask(PlayerTrackListener listener, StreamSelector videoInfo){
        this.listener = listener;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        listener.tracker.session.playTracker.onVideoInfoLoaded(videoInfo);
    }
}
