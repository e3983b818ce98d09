/*
 * Switches playback quality for one NativePlayer. switchQuality points the video data at the bit
 * stream that has the requested quality id and the same stream label as the current one.
 * changeVideoQuality then chooses a restart or a smooth switch and tells the player through
 * onSegmentChanged, with 1 for restart and 2 for smooth. Restart stops or releases the player and
 * calls notifyPrepared; the smooth path passes the DRM key as option 11 and runs the play tasks.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.util.ListUtils;
import com.youku.uplayer.LogTag;

import java.util.List;

public class VideoQualitySwitcher {
    private NativePlayer player;

    public VideoQualitySwitcher(NativePlayer player) {
        this.player = player;
    }

    // 返回最终切换到的画质
    public int switchQuality(int currentStream, int changeTo) {
        if (currentStream == changeTo) {
            PlayerLog.info(LogTag.TAG_PLAYER, "current = changeTo = " + currentStream + " ,return");
            return changeTo;
        }
        final List<BitStream> bitStreamList = player.getVideoData().getBitStreamList();
        final BitStream currentBitStream = player.getVideoData().getCurrentBitStream();
        // With no current stream or an empty list, the current stream stays as it is, but the
        // requested quality is still returned, as on every path.
        if (currentBitStream == null || ListUtils.isEmpty(bitStreamList)) {
            return changeTo;
        }
        for (BitStream tempBitStream : bitStreamList) {
            if (tempBitStream == null)
                continue;
            // The first stream matching both the quality id and the label wins; without a match
            // the current stream is left unchanged.
            if (tempBitStream.getQualityId() == changeTo
                    && tempBitStream.getStreamLabel().equals(currentBitStream.getStreamLabel())) {
                player.getVideoData().setCurrentBitStream(tempBitStream);
                break;
            }
        }
        return changeTo;

    }

    public void changeVideoQuality(int newQuality, boolean waitInitFrame) {
        int previousQuality = player.getVideoData().getQualityIndex();
        // The return value is unused; the call matters because it updates the current bit stream
        // before either path runs.
        switchQuality(previousQuality, newQuality);
        if (!waitInitFrame) {
            changeQualityByRestart(newQuality);
            player.onSegmentChanged(1, previousQuality, newQuality);
            return;
        }
        // these play states and qualities cannot switch smoothly, so the player is restarted
        if (player.getPlayState() == 2
                || player.getPlayState() == 9
                || player.getPlayState() == 4
                || player.getPlayState() == 10
                || player.getPlayState() == 11
                || newQuality == 9
                || newQuality == 99 || previousQuality == 9) {
            changeQualityByRestart(newQuality);
            player.onSegmentChanged(1, previousQuality, newQuality);
        } else {
            // Here the player is notified before the smooth switch, while the restart paths notify
            // after it.
            player.onSegmentChanged(2, previousQuality, newQuality);
            changeQualitySmooth(newQuality);
        }
    }

    public void changeQualityByRestart(int newQuality) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "changeVideoQualityByRestart:" + newQuality);
        if (player.isPlayerReady()) {
            player.stop();
        } else {
            player.release();
        }
        player.notifyPrepared();
    }

    public void changeQualitySmooth(int newQuality) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "changeVideoQualitySmooth:" + newQuality);
        if (player.getVideoData() != null) {
            if (player.getVideoData().getDrmKey() != null) {
                String key = player.getVideoData().getDrmKey();
                if (!TextUtils.isEmpty(key)) {
                    player.setPlayerOption(11, key);
                }
            }
        }
        player.runPlayTasks();
    }
}
