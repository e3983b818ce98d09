/*
 * Click listener for the pause-ad image; it passes the click to the owning AdPauseView.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

class AdPauseImageClickListener implements View.OnClickListener {

    final AdPauseView pauseView;

    AdPauseImageClickListener(AdPauseView pauseView) {
        this.pauseView = pauseView;
    }

    @Override
    public void onClick(View v) {
        pauseView.onImageLoadedClick();
    }
}
