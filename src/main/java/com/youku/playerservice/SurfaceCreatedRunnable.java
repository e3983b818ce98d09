/*
 * Defers passing a created surface holder to the player's mediaPlayer, checking the player's state
 * when it runs rather than when it was posted.
 */
package com.youku.playerservice;

import android.view.SurfaceHolder;

import com.youku.uplayer.MediaPlayerProxy;

class SurfaceCreatedRunnable
  implements Runnable
{
  final NativePlayer player;
  final SurfaceHolder surfaceHolder;

  SurfaceCreatedRunnable(NativePlayer player, SurfaceHolder holder)
  {
    this.player = player;
    this.surfaceHolder = holder;
  }

  @Override
  public void run()
  {
    // Surface creation is forwarded only when all three hold. Otherwise this run does nothing.
    if ((this.player.mediaPlayer != null) && (MediaPlayerProxy.isUplayerSupported()) && (this.surfaceHolder.getSurface() != null)) {
      // The holder given at construction is passed on unchanged.
      this.player.mediaPlayer.surfaceCreated(this.surfaceHolder);
    }
  }
}
