/*
 * Replaces the tracker's session with a fresh PlaySession. The outgoing session and the stream
 * selector first go to trackVideoSwitch. A new session is then built from the tracker's context,
 * the media source, the player and the tracker, and started. The trackingEnabled flag is refreshed
 * from the device.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.util.DeviceUtils;

class InitSessionRetryTask implements Runnable{

    final PlayerTrackListener listener;
    final StreamSelector videoInfo;
    final MediaSource playVideoInfo;
    final PlayTimeTrack playTimeTrack;

    InitSessionRetryTask(final PlayerTrackListener listener, final StreamSelector videoInfo,
                         final MediaSource playVideoInfo, final PlayTimeTrack playTimeTrack){
        this.listener = listener;
        this.videoInfo = videoInfo;
        this.playVideoInfo = playVideoInfo;
        this.playTimeTrack = playTimeTrack;
    }

    @Override
    public void run() {
        // This must come before the session field is reassigned, because it is handed the outgoing
        // session.
        listener.tracker.trackVideoSwitch(listener.tracker.session, videoInfo);
        listener.tracker.session = new PlaySession(listener.tracker.context,
                playVideoInfo, listener.tracker.player, listener.tracker);
        listener.tracker.session.start();
        listener.tracker.trackingEnabled = DeviceUtils
                .isTrackingAllowed(listener.tracker.context);

        // The stored playTimeTrack only serves as a non-null flag; onPlayRequest is called on the
        // player's own getPlayTimeTrack() result.
        if (playTimeTrack != null) {

            listener.tracker.player.getPlayTimeTrack().onPlayRequest();
        }
    }
}
