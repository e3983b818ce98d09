/*
 * Reports a delayed error task through the session reporter, then finishes the current session's
 * play and marks that session finished.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.error.DelayedTask;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;

class ErrorReportTask implements Runnable{
    final PlayerTrackListener listener;
    final DelayedTask task;
    final MediaSource playVideoInfo;
    final StreamSelector videoInfo;

    ErrorReportTask(PlayerTrackListener listener, DelayedTask task,
                    MediaSource playVideoInfo, StreamSelector videoInfo){
        this.listener = listener;
        this.task = task;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        String code = Integer.toString(task.getCode());
        // failWhen is 0 when tracking is enabled and 29200 when it is not; the value goes into the
        // ErrorReport built below.
        int failWhen = listener.tracker.trackingEnabled ? 0 : 29200;
        listener.tracker.session.reporter.reportError(listener.tracker.context,
                listener.getErrorCode(code, task) , playVideoInfo, videoInfo,
                new ErrorReport(task, failWhen, false));
        // finishPlay runs with 0 only after the report call, and isFinished is set last, once
        // finishPlay has returned.
        listener.tracker.session.finishPlay(0, videoInfo);
        listener.tracker.session.isFinished = true;
    }
}
