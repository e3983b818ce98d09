/*
 * Click listener for the pre-roll ad's full-screen button; it asks the view's host plugin to
 * switch between screen modes 0 and 1.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

class FullScreenClickListener implements View.OnClickListener {

    final AdPreRollView preRollView;

    FullScreenClickListener(AdPreRollView preRollView) {
        this.preRollView = preRollView;
    }

    @Override
    public void onClick(View v) {
        preRollView.host.toggleScreenMode();
    }
}
