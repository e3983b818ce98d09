/*
 * Callback for opening a pause ad's url. On finish it asks the view's plugin to hide the pause ad,
 * and a skip does nothing.
 */
package com.youku.cloud.player.overlay;

import com.youku.cloud.base.ImageLoadCallback;

class AdPauseCallback implements ImageLoadCallback {

    final AdPauseView pauseView;

    AdPauseCallback(AdPauseView pauseView) {
        this.pauseView = pauseView;
    }

    @Override
    public void onAdFinishedCallback() {
        pauseView.pauseListener.hideAdPause();
    }

    @Override
    public void onAdSkipCallback() {
    }
}
