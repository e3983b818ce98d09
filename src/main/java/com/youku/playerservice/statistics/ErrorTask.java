/*
 * Handles a MediaPlayer error for the current session. The finish tracker first gets the chance to
 * claim it as an ad error, and in that case nothing else happens. Otherwise, unless the tracker
 * ignores the what/extra pair, the error goes to the session's reportError. Before that, extra
 * 14000 stores obj's text in the shared ErrorCache under key 14000, and any other non-null obj
 * goes to the reporter first. Every non-ad error ends with a session restart.
 */
package com.youku.playerservice.statistics;

import android.media.MediaPlayer;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.util.ErrorCache;

class ErrorTask implements Runnable{

    final PlayerTrackListener listener;
    final int what;
    final int extra;
    final int msg;
    final MediaPlayer mp;
    final Object obj;
    final MediaSource playVideoInfo;
    final StreamSelector videoInfo;

    ErrorTask(PlayerTrackListener listener, int what, int extra,
              int msg, MediaPlayer mp, Object obj, MediaSource playVideoInfo, StreamSelector videoInfo){
        this.listener = listener;
        this.what = what;
        this.extra = extra;
        this.msg = msg;
        this.mp = mp;
        this.obj = obj;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;

    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onError "
                + " what=" + what + " extra=" + extra + "， msg =" + msg);
        // A true result ends the task before the restart, so an ad error leaves the session as it
        // is.
        if (listener.tracker.session.finishTracker.handleAdError(mp, what, extra, msg,
                obj, playVideoInfo, videoInfo)) {
            PlayerLog.debug("NewPlayerTrack", "onError " + " 广告异常");
            return;
        }

        // The report below runs only when isIgnoredError returns false; the session restarts in
        // both cases.
        if (!listener.tracker.isIgnoredError(what, extra)) {
            PlayerLog.debug("NewPlayerTrack", "播放器出现网络错误 MediaPlayer onError ，"
                    + "what=" + what + "， extra=" + extra + "， msg =" + msg);
            // With extra 14000, obj is cached instead of sent to reportErrorObject, even when it
            // is non-null. String.valueOf turns a null obj into the text "null".
            if (extra == 14000) {
                ErrorCache.getCache().put(14000,
                        String.valueOf(obj));
            } else if (obj != null) {
                listener.tracker.session.reporter.reportErrorObject(obj);
            }
            listener.tracker.session.reportError(what, extra, playVideoInfo,
                    videoInfo);
        }
        listener.tracker.session.restartSession(videoInfo);
    }
}
