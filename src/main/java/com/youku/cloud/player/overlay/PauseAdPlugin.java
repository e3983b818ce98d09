/*
 * Shows a pause ad image when playback pauses during the real video. Player bus events flip
 * preAdvPlaying and hide the overlay. A pause shows the view and requests ads with an
 * AdRequestCallback built on this plugin. onAdListLoaded picks currentAd and loads its image, and
 * showAdPause or onAdPauseFail then records the outcome. pendingAd is ended only through
 * clearPendingAd.
 */
package com.youku.cloud.player.overlay;

import android.text.TextUtils;

import com.youku.cloud.base.AdReporter;
import com.youku.cloud.base.UpsRequests;
import com.youku.cloud.module.AdItem;
import com.youku.cloud.module.AdResponse;
import com.youku.cloud.player.CloudPlayerContext;
import com.youku.cloud.utils.AppUtils;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.oneplayer.view.OnInflateListener;

import java.util.List;

/**
 * This is a plugin to show an ad image while the player is paused.
 */
public class PauseAdPlugin extends AbsPlugin implements OnInflateListener {

    private AdPauseView adPauseView;
    /**
     * Starts true, so a pause before the real video has started shows no pause ad.
     */
    private boolean preAdvPlaying = true;

    /**
     * The ad whose image is on screen and still owed closed or ended reports; null when there is
     * none.
     */
    AdItem pendingAd;
    /**
     * The ad chosen from the last response, copied into pendingAd when its image is shown.
     */
    AdItem currentAd;

    public PauseAdPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        adPauseView = new AdPauseView(playerContext.getActivity(), playerContext.getLayerManager(), pluginConfig.getViewName());
        adPauseView.setOnInflateListener(this);
        adPauseView.setPauseListener(this);
        // Registering with the bus here is what connects the @Subscribe methods below to player
        // events.
        playerContext.getEventBus().register(this);
        mAttachToParent = true;
    }

    public AdItem getPendingAd() {
        return pendingAd;
    }

    @Override
    public void onInflate() {
    }

    @Subscribe(eventType = "kubus://player/notification/on_ad_play_start", threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreAdvStart(Event event) {
        preAdvPlaying = true;
    }

    @Subscribe(eventType = "kubus://player/notification/on_real_video_start", threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreAdvEnd(Event event) {
        preAdvPlaying = false;
    }

    /**
     * A new request, a replay or a start hides the pause overlay and ends any pending ad.
     */
    @Subscribe(eventType = {"kubus://player/notification/on_new_request", "kubus://player/notification/on_player_replay", "kubus://player/notification/on_player_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onStart(Event event) {
        adPauseView.hide();
        adPauseView.hidePause();
        // Any shown ad gets its ended report here, before the next playback begins.
        clearPendingAd();
    }

    @Subscribe(eventType = "kubus://player/notification/on_player_pause", threadMode = ThreadMode.POSTING, priority = 1)
    public void onPause(Event event) {
        // Drops the pending ad without reporting it as ended, unlike clearPendingAd.
        pendingAd = null;
        if(preAdvPlaying) {
            return;
        }
        adPauseView.show();

        try {
            // Request errors are ignored; the pause overlay simply stays empty.
            requestPauseAd();
        } catch (Exception e) { }
    }

    private void requestPauseAd() {
        // Live streams never request a pause ad.
        if (!mPlayerContext.getPlaybackControl().getPlaybackInfo().isLive()) {
            // The cast expects the playback control's cloud context to be a CloudPlayerContext;
            // any exception in this method is swallowed by onPause.
            CloudPlayerContext cloudPlayerContext = (CloudPlayerContext) mPlayerContext.getPlaybackControl().getCloudContext();
            // Passes the client id, the current video's vid and definition, whether the player is
            // full screen, the literal 10, and this plugin wrapped in an AdRequestCallback.
            UpsRequests.fetchAd(cloudPlayerContext.getClientId(),
                    mPlayerContext.getPlaybackControl().getCurrentVideo().getVid(), mPlayerContext.getPlaybackControl().getCurrentVideo().getDefinition(), ModeManager.isFullScreen(getPlayerContext()),
                    10, new AdRequestCallback(this));
        }
    }

    /**
     * Only the first ad item is used.
     */
    final void onAdListLoaded(AdResponse response) {
        if (response == null) return;

        List<AdItem> items = response.VAL;
        if (items == null || items.isEmpty()) return;

        AdItem item = items.get(0);
        // Returns early only when the item has a valid CU and the response is not an image ad. An
        // item without a valid CU goes on to become currentAd even when it is not an image.
        if(ValidateUtil.isValid(items) && ValidateUtil.isValid(item.CU) && !hasImageAd(response)) return;

        currentAd = item;
        // The image source is RS, the same field hasImageAd requires to be non-empty.
        adPauseView.loadPauseImage(item.RS);
    }

    public void showAdPause() {
        // An ad becomes pending only once its image is shown, and shown, prepared and ended
        // reports all refer to that item.
        pendingAd = currentAd;
        AdReporter.reportShown(pendingAd);
        AdReporter.reportPrepared(pendingAd);

        // The numbers are passed as given; the last one, 300 here and 301 in onAdPauseFail,
        // separates the shown case from the failure.
        AdReporter.reportEvent(AppUtils.getContext(), 3, 10, 300);
    }

    public void onAdPauseFail() {
        AdReporter.reportEvent(AppUtils.getContext(), 3, 10, 301);
        clearPendingAd();
    }

    /**
     * Reports the ad as closed, then as ended through clearPendingAd.
     */
    public void hideAdPause() {
        adPauseView.hide();
        // This runs before clearPendingAd nulls the field, so both reports refer to the same item.
        AdReporter.reportClosed(pendingAd);
        clearPendingAd();
    }

    /**
     * Ends a pending ad at most once, since a second call finds pendingAd null and reports
     * nothing.
     */
    public void clearPendingAd() {
        if (pendingAd != null) {
            AdReporter.reportEnded(pendingAd);
        }
        pendingAd = null;
    }

    /**
     * True only when the first item has RST "img" and a non-empty RS.
     */
    private boolean hasImageAd(AdResponse response) {
        if (response == null) return false;
        List<AdItem> items = response.VAL;
        if (items == null || items.isEmpty()) return false;

        AdItem item = items.get(0);
        // RST must equal "img" exactly; a null RST fails here without throwing because the literal
        // is the receiver.
        if (!"img".equals(item.RST)) return false;

        return !TextUtils.isEmpty(item.RS);
    }
}
