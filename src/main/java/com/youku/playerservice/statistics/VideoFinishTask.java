/*
 * Passes the stream selector given at construction to the session's finish tracker through
 * onVideoFinish when the task runs.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.data.StreamSelector;

class VideoFinishTask implements Runnable{

    final PlayerTrackListener listener;
    final StreamSelector videoInfo;

    VideoFinishTask(PlayerTrackListener listener, StreamSelector videoInfo){
        this.listener = listener;
        this.videoInfo = videoInfo;
    }
    @Override
    public void run() {
        listener.tracker.session.finishTracker.onVideoFinish(videoInfo);
    }
}
