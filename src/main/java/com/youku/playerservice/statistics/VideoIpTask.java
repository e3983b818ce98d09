/*
 * Logs a segment index and ip. When the player has current video info, it stores the formatted ip
 * on that info as the CDN ip and informs the play tracker.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.util.DeviceUtils;

class VideoIpTask implements Runnable{

    final PlayerTrackListener listener;
    final int index;
    final int ip;

    VideoIpTask(PlayerTrackListener listener, int index, int ip){
        this.listener = listener;
        this.index = index;
        this.ip = ip;
    }

    @Override
    public void run() {
        PlayerLog.debug("NewPlayerTrack", "onVideoRealIpUpdate:" + index
                + "  " + ip);
        com.youku.playerservice.util.PlayerLog.debug("视频播放第" + index + "分片，ip ："
                + ip);

        // With no current video info, the update is only logged.
        if(listener.tracker.player.getCurrentVideoInfo() != null){

            listener.tracker.player.getCurrentVideoInfo().setCdnIp(DeviceUtils.formatIp(ip));
            // onIpUpdate receives the raw int ip, while the video info keeps the
            // DeviceUtils.formatIp form.
            listener.tracker.session.playTracker.onIpUpdate(index, ip, listener.tracker.player.getCurrentVideoInfo());
        }
    }
}
