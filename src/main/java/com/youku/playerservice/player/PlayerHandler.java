/*
 * Handler bound to a caller-chosen Looper that runs every message on that looper's thread through
 * the owning player's handlePlayerMessage.
 */
package com.youku.playerservice.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerHandler extends Handler
{
    final BaseMediaPlayer player;


    PlayerHandler(BaseMediaPlayer player, Looper looper)
    {
        super(looper);
        this.player = player;
    }


    @Override
    public void handleMessage(Message msg)
    {
        player.handlePlayerMessage(msg);
    }

}
