/*
 * Relays position and duration updates from the playback engine to the player's own position
 * listener, dropping them whenever the player is outside a playback state or has no listener.
 */
package com.youku.playerservice.player;

import com.youku.uplayer.OnCurrentPositionUpdateListener;

class PositionListener implements OnCurrentPositionUpdateListener
{
    final BaseMediaPlayer player;


    PositionListener(BaseMediaPlayer player)
    {
        this.player = player;
    }


    @Override
    public void onCurrentPositionUpdate(int position, int duration) {
        if (player.isInPlaybackState() && player.onCurrentPositionUpdateListener != null) player.onCurrentPositionUpdateListener.onCurrentPositionUpdate(position, duration);        
    }

}
