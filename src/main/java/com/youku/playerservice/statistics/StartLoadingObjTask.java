/*
 * Logs a start-loading event. When obj is non-null it goes to the session reporter's
 * reportStartLoading; a null obj only produces the log line.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;

class StartLoadingObjTask implements Runnable{

    final PlayerTrackListener listener;
    final Object obj;

    StartLoadingObjTask(PlayerTrackListener listener, Object obj){
        this.listener = listener;
        this.obj = obj;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onStartLoading ----> obj:" + obj);
        if (obj != null) {
            listener.tracker.session.reporter.reportStartLoading(obj);
        }
    }
}
