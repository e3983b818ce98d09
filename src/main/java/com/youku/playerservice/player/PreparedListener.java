/*
 * Handles the engine's prepared callback for the owning player: it ignores late callbacks that
 * arrive while the player is idle or stopped, then notifies the outer listeners before letting the
 * player run its own prepared handling.
 */
package com.youku.playerservice.player;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.util.LogUtil;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnPreparedListener;

class PreparedListener implements OnPreparedListener
{

    final BaseMediaPlayer player;


    PreparedListener(BaseMediaPlayer player)
    {
        this.player = player;
    }


    @Override
    public void onPrepared(MediaPlayerProxy mediaPlayer)
    {

        PlayerLog.debug(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared");

        // 准备完成，已经加载了元数据
        if (player.currentState == BaseMediaPlayer.STATE.IDLE || player.currentState == BaseMediaPlayer.STATE.STOP) {
            LogUtil.log("onPrepared in wrong state:" + player.currentState);
            return;
        }

        if (player.onPreparedListener != null) {
            // Listeners get null rather than the engine proxy; the proxy goes only to
            // handlePrepared.
            player.onPreparedListener.onPrepared(null);
        }

        if (player.isUsingUplayer()) {
            if (player.uplayerPreparedListener != null) player.uplayerPreparedListener.OnUplayerPrepared();
        }

        player.handlePrepared(mediaPlayer);

        PlayerLog.debug(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared done");

    }
}
