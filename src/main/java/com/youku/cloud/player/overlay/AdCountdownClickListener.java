/*
 * Holds the pre-roll view and, on any click, asks it for service info; the clicked view itself is
 * ignored.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

/**
 * Forwards the control-bar click to the pre-roll view's service-info request.
 */
class AdCountdownClickListener implements View.OnClickListener {

    final AdPreRollView preRollView;

    AdCountdownClickListener(AdPreRollView preRollView) {
        this.preRollView = preRollView;
    }

    @Override
    public void onClick(View v) {
        preRollView.requestServiceInfo();
    }
}
