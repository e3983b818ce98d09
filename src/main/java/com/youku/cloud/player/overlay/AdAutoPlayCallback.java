/*
 * Callback attached to a pre-roll ad item and its view. On finish it reports the item's CUM url
 * and then resumes playback through the view's host plugin. On skip it only resumes playback.
 */
package com.youku.cloud.player.overlay;

import com.youku.cloud.base.AdReporter;
import com.youku.cloud.base.ImageLoadCallback;
import com.youku.cloud.module.AdItem;

class AdAutoPlayCallback implements ImageLoadCallback {

    final AdPreRollView preRollView;
    final AdItem item;

    AdAutoPlayCallback(AdPreRollView preRollView, AdItem adItem) {
        this.preRollView = preRollView;
        this.item = adItem;
    }

    @Override
    public void onAdFinishedCallback() {
        AdReporter.reportUrl(item.CUM);
        preRollView.host.getPlayerContext().getPlaybackControl().start();
    }

    @Override
    public void onAdSkipCallback() {
        preRollView.host.getPlayerContext().getPlaybackControl().start();
    }
}
