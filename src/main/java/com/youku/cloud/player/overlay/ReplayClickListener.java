/*
 * Reads noPlayingView.host at click time and calls its onCloseClick; the clicked view is not used.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

/**
 * Forwards the replay button's click to the no-playing view's host.
 */
class ReplayClickListener implements View.OnClickListener {

    final NoPlayingView noPlayingView;

    ReplayClickListener(NoPlayingView noPlayingView) {
        this.noPlayingView = noPlayingView;
    }

    @Override
    public void onClick(View v) {
        noPlayingView.host.onCloseClick();
    }
}
