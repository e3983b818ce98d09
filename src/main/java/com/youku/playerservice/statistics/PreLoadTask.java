/*
 * Logs the preload callback and marks the current session ready by setting its isReady flag to
 * true.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;

class PreLoadTask implements Runnable{

    final PlayerTrackListener listener;
    PreLoadTask(PlayerTrackListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "OnPreLoadPlayListener");
        listener.tracker.session.isReady = true;
    }

}
