/*
 * Forwards platform media player errors to the owning player's handleError, unless no error
 * listener is set or the player is idle or stopped.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener
{
    final BaseMediaPlayer player;


    ErrorListener(BaseMediaPlayer player)
    {
        this.player = player;
    }


    @Override
    public boolean onError(MediaPlayer mediaPlayer, int whatError, int extra)
    {
        // Returning true marks the error handled, so the platform skips its completion callback.
        if (player.onErrorListener == null)
            return true;
        if (player.currentState == BaseMediaPlayer.STATE.IDLE || player.currentState == BaseMediaPlayer.STATE.STOP)
            return true;

        return player.handleError(mediaPlayer, whatError, extra);
    }
}
