/*
 * Handles a player error that does not go through the ad-error check. It logs what and extra and
 * returns at once for code 400. Otherwise it reports the error through the session unless the
 * tracker marks the what/extra pair as ignored, and then restarts the session with the stored
 * stream selector.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;

class ErrorNoAdTask implements Runnable{

    final PlayerTrackListener listener;
    final int what;
    final int extra;
    final MediaSource playVideoInfo;
    final StreamSelector videoInfo;

    ErrorNoAdTask(PlayerTrackListener listener, int what, int extra,
                         MediaSource playVideoInfo, StreamSelector videoInfo){
        this.listener = listener;
        this.what = what;
        this.extra = extra;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onError  what=" + what
                + " extra=" + extra);
        com.youku.playerservice.util.PlayerLog.debug("播放器出现错误 MediaPlayer onError what="
                + what + " extra=" + extra);

        // MEDIA_LOADING_NO_NETWORK
        if (what == 400) {
            // Returning here skips both the report and the session restart, so a 400 leaves the
            // session exactly as it was.
            PlayerLog.debug("NewPlayerTrack", "MEDIA_LOADING_NO_NETWORK, do not report");
            return;
        }

        if (!listener.tracker.isIgnoredError(what, extra)) {
            listener.tracker.session.reportError(what, extra, playVideoInfo, videoInfo);
        }

        // This runs for ignored errors as well as reported ones; only code 400 avoids it.
        listener.tracker.session.restartSession(videoInfo);
    }
}
