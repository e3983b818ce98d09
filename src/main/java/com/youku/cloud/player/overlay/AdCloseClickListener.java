package com.youku.cloud.player.overlay;

import android.view.View;

/**
 * Forwards the close click to the no-playing view's host.
 */
class AdCloseClickListener implements View.OnClickListener {

    final NoPlayingView noPlayingView;

    AdCloseClickListener(NoPlayingView noPlayingView) {
        this.noPlayingView = noPlayingView;
    }

    @Override
    public void onClick(View v) {
        noPlayingView.host.onCloseClick();
    }
}
