/*
 * Click listener for the pre-roll ad's back button; it forwards to the host plugin, which posts a
 * back-button event on the player bus.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

class TopViewClickListener implements View.OnClickListener {

    final AdPreRollView preRollView;

    TopViewClickListener(AdPreRollView preRollView) {
        this.preRollView = preRollView;
    }

    @Override
    public void onClick(View v) {
        preRollView.host.onTopViewBackClick();
    }
}
