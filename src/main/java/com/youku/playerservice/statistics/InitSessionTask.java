/*
 * Starts a new tracking session. The outgoing session and the stream selector first go to
 * trackVideoSwitch. A PlaySession is then built from context, media source, player and tracker,
 * started, and made the tracker's session. trackingEnabled is re-read from the device.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.util.DeviceUtils;

class InitSessionTask implements Runnable{

    final PlayerTrackListener listener;
    final StreamSelector videoInfo;
    final MediaSource playVideoInfo;
    final PlayTimeTrack playTimeTrack;

    InitSessionTask(final PlayerTrackListener listener, final StreamSelector videoInfo,
                    final MediaSource playVideoInfo, final PlayTimeTrack playTimeTrack){
        this.listener = listener;
        this.videoInfo = videoInfo;
        this.playVideoInfo = playVideoInfo;
        this.playTimeTrack = playTimeTrack;
    }

    @Override
    public void run() {
        // The old session is read here, before the assignment below replaces it.
        listener.tracker.trackVideoSwitch(listener.tracker.session, videoInfo);
        listener.tracker.session = new PlaySession(listener.tracker.context,
                playVideoInfo, listener.tracker.player, listener.tracker);
        listener.tracker.session.start();
        listener.tracker.trackingEnabled = DeviceUtils
                .isTrackingAllowed(listener.tracker.context);

        // playTimeTrack is only tested for null; the call itself goes to the player's
        // getPlayTimeTrack() result.
        if (playTimeTrack != null) {

            listener.tracker.player.getPlayTimeTrack().onPlayRequest();
        }
    }
}
