/*
 * Ends a loading period for the current session. It logs the event and reports obj to the reporter
 * when obj is non-null. It then records the end in the statistics data with the stream selector
 * and resets the reporter's loading state.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.data.StreamSelector;
import com.youku.uplayer.LogTag;

class EndLoadingTask implements Runnable{

    final PlayerTrackListener listener;
    final Object obj;
    final StreamSelector videoInfo;

    EndLoadingTask(PlayerTrackListener listener, Object obj, StreamSelector videoInfo){
        this.listener = listener;
        this.obj = obj;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onEndLoading ");
        PlayerLog.debug(LogTag.TAG_PLAYER, "onEndLoading ----> obj:" + obj);
        // A null obj skips only the end-loading report; the statistics update and the loading
        // reset still run.
        if (obj != null) {
            listener.tracker.session.reporter.reportEndLoading(obj);
        }
        listener.tracker.session.statisticsData.onEndLoading(videoInfo);
        listener.tracker.session.reporter.resetLoading();
    }
}
