/*
 * Dispatches a player info event by its what code to the session, the heartbeat or the listener.
 * Code 4 sends obj's text to the switch tracker and 1032 records it on the heartbeat. Code 3200
 * counts a loop and starts a new request, and 8002 records real-video preparation details. Codes
 * 60001 and 60002 forward heartbeat data to the tracker. Any other code is only logged.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;

class PlayerInfoTask implements Runnable{

    final PlayerTrackListener listener;
    final int what;
    final int arg1;
    final int arg2;
    final Object obj;
    final long nativeMainThread;
    final MediaSource playVideoInfo;

    PlayerInfoTask(PlayerTrackListener listener, int what, int arg1, int arg2, Object obj,
                   long nativeMainThread, MediaSource playVideoInfo){
        this.listener = listener;
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
        this.nativeMainThread = nativeMainThread;
        this.playVideoInfo = playVideoInfo;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onInfo:" + what + " arg1:"
                + arg1 + " arg2:" + arg2 + " obj:" + obj
                + " native_MainThread:" + nativeMainThread);

        switch (what) {
            case 4:
                // Session and heartbeat are null-checked in the cases that use them, so those
                // events are skipped instead of failing when either is absent.
                if (listener.tracker.session != null) {
                    listener.tracker.session.switchTracker
                            .onSwitchInfo(String.valueOf(obj));
                }
                break;
            case 1032:
                if (listener.tracker.heartbeat != null) {
                    listener.tracker.heartbeat.recordInfo(String.valueOf(obj));
                }
                break;
            case 3200: // MEDIA_INFO_LOOP_PLAY
                PlayerLog.debug("NewPlayerTrack",
                        "MEDIA_INFO_LOOP_PLAY is received " + obj);

                if (playVideoInfo != null)
                {
                    // The loop counter is read, incremented and written back; for example, a
                    // stored loopPlayIndex of 2 becomes 3.
                    int loopPlayIndex = playVideoInfo.getExtras().getInt("loopPlayIndex");
                    loopPlayIndex++;
                    playVideoInfo.getExtras().putInt("loopPlayIndex", loopPlayIndex);
                }

                // A loop is tracked on the listener as a new request followed by a real-video
                // start, and this happens even when playVideoInfo is null.
                listener.onNewRequest(playVideoInfo);
                listener.onRealVideoStart();
                break;
            case 8002: // MEDIA_PREPARE_REAL_VIDEO_START
                PlayerLog.debug("NewPlayerTrack",
                        "MEDIA_PREPARE_REAL_VIDEO_START obj:" + obj
                                + "native_MainThread:" + nativeMainThread);

                PlayerLog.debug("NewPlayerTrack", "isPlayFromCache:"
                        + arg1);
                if (playVideoInfo != null) {
                    // arg1 is stored as text under isPlayFromCache and arg2 as an int under
                    // enableAASC. arg2 is also passed to the heartbeat below.
                    playVideoInfo.getExtras().putString("isPlayFromCache",
                            String.valueOf(arg1));
                    playVideoInfo.getExtras().putInt("enableAASC", arg2);
                }
                if(listener.tracker.heartbeat != null){
                    listener.tracker.heartbeat.onAascEnabled(arg2);
                }
                // onRealVideoPrepare runs only while started is false. started is then set to
                // false whatever it held, so a true value suppresses exactly one prepare call.
                if (!listener.tracker.started && listener.tracker.session != null) {
                    listener.tracker.session.playTracker.onRealVideoPrepare(
                            obj, nativeMainThread);
                }
                listener.tracker.started = false;
                break;
            case 60001: // MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL
                PlayerLog.debug("NewPlayerTrack",
                        "MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL is received " + arg1);
                // For 60001 the value travels in arg1; for 60002 the payload is obj instead.
                listener.tracker.notifyHeartbeat(arg1);
                break;
            case 60002: // MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS
                PlayerLog.debug("NewPlayerTrack",
                        "MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS is received " + obj);
                listener.tracker.notifyHeartbeatData(obj);
                break;
        }
    }
}
