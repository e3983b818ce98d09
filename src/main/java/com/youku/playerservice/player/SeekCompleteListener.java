/*
 * Decides what happens after a seek finishes: it is ignored outside a playback state, otherwise
 * the seek listener is told, then the player either settles into a requested pause or resumes and
 * applies any queued seek.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;
import com.youku.playerservice.util.LogUtil;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener
{
    final BaseMediaPlayer player;


    SeekCompleteListener(BaseMediaPlayer player)
    {
        this.player = player;
    }


    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        if (!player.isInPlaybackState()) {
            LogUtil.log("onSeekComplete mCurrentState:" + player.currentState);
            return;
        }
        if (player.onSeekCompleteListener != null) {
            player.onSeekCompleteListener.onSeekComplete(mediaPlayer);
        }
        if (player.targetState == BaseMediaPlayer.STATE.PAUSE) {
            player.currentState = BaseMediaPlayer.STATE.PAUSE;
            player.targetState = null;
            return;
        }
        // 先调用start。
        if (player.currentState != BaseMediaPlayer.STATE.PAUSE) {
            player.startPlayback();
            // 再调用seek
            if (player.pendingSeekPosition > 0) {
                player.seekToPosition(player.pendingSeekPosition);
                player.pendingSeekPosition = 0;
            }
        }
    }

}
