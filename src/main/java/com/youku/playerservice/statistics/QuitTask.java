/*
 * Forwards a quit to the tracker's trackQuit, passing the current and release states, the media
 * source and the stream selector the task was built with.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;

class QuitTask implements Runnable{

    final PlayerTrackListener listener;
    final int currentState;
    final int releaseState;
    final MediaSource playVideoInfo;
    final StreamSelector videoInfo;

    QuitTask(PlayerTrackListener listener, int currentState, int releaseState,
                    MediaSource playVideoInfo, StreamSelector videoInfo){
        this.listener = listener;
        this.currentState = currentState;
        this.releaseState = releaseState;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;
    }
    @Override
    public void run() {
        // The first argument is always true for quits sent through this task.
        listener.tracker.trackQuit(true, currentState, releaseState,playVideoInfo,videoInfo);
    }
}
