/*
 * Player plugin that drives the pre-roll ad overlay from player bus events. Ad start shows the
 * AdPreRollView and reports the current ad. Count changes update the countdown and copy it into
 * the cloud player context, and real video start hides the view and resets sound. It also serves
 * the overlay's back and full-screen buttons and keeps the ad sound choice. The ad list and count
 * live in the CloudPlayerContext reached through the playback control, not in this plugin.
 */
package com.youku.cloud.player.overlay;

import com.youku.cloud.base.AdReporter;
import com.youku.cloud.module.AdItem;
import com.youku.cloud.module.AdResponse;
import com.youku.cloud.player.CloudPlayerContext;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.oneplayer.view.OnInflateListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * This is a plugin to show the top view.
 */
public class AdCountPlugin extends AbsPlugin implements OnInflateListener {

    /**
     * Remembered sound choice, reapplied at each ad start because setAdSoundOn only reaches the
     * player in certain play states.
     */
    boolean adSoundOn = true;
    private AdPreRollView adTopView;

    private int adIndex = 0;

    public AdCountPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        // The view keeps this plugin as its host, so its back and full-screen clicks come back to
        // onTopViewBackClick and toggleScreenMode.
        adTopView = new AdPreRollView(playerContext.getActivity(), playerContext.getLayerManager(), pluginConfig.getViewName());
        adTopView.setOnInflateListener(this);
        adTopView.setHost(this);
        // Registration is what lets the @Subscribe methods below receive events.
        playerContext.getEventBus().register(this);
        mAttachToParent = true;
    }

    @Override
    public void onInflate() {
    }
    /**
     * Ad start event.
     * @param event
     */
    @Subscribe(eventType = "kubus://player/notification/on_ad_play_start", threadMode = ThreadMode.POSTING, priority = 1)
    public void onAdPlayStart(Event event) {
        // Expects a map with an "index" entry. A failed cast or a missing key, which makes
        // unboxing throw, leaves the index at 0.
        int index = 0;
        HashMap<String,Integer> indexMap = null;
        try {
            indexMap = (HashMap<String, Integer>) event.data;
            index = indexMap.get("index");
        } catch (Throwable e) {
        }
        adIndex = index;
        // 上报看点广告展示
        try {
            // Errors here, such as a null ad list or an index past its end, are swallowed so the
            // overlay is still shown below.
            List<AdItem> adList = getAdList().VAL;
            AdReporter.reportShown(adList.get(index));
            // Also reports the item as prepared when its VSC is null or empty.
            if (adList.get(index) != null && adList.get(index).VSC == null || adList.get(index).VSC.equalsIgnoreCase("")) {
                AdReporter.reportPrepared(adList.get(index));
            }
        } catch (Throwable e) { }
        adTopView.show();
        // Reapplies the stored sound choice now that an ad is playing.
        setAdSoundOn(adSoundOn);
    }

    /**
     * Ad end event.
     * @param event
     */
    @Subscribe(eventType = "kubus://player/notification/on_ad_play_end", threadMode = ThreadMode.POSTING, priority = 1)
    public void onAdPlayEnd(Event event) {
    }

    /**
     * Real video play event.
     * @param event
     */
    @Subscribe(eventType = "kubus://player/notification/on_real_video_start", threadMode = ThreadMode.POSTING, priority = 1)
    public void onRealPlay(Event event) {
        // on_real_video_start has two subscribers in this class: this one hides the overlay, and
        // onRealVideoStart resets the sound choice to true.
        adTopView.hide();
    }

    @Subscribe(eventType = "kubus://advertisement/notification/ad_state_change", threadMode = ThreadMode.POSTING, priority = 1)
    public void onAdStateChanged(Event event) {
    }

    @Subscribe(eventType = "kubus://player/notification/on_ad_count_change", threadMode = ThreadMode.POSTING, priority = 1)
    public void onAdCountUpdate(Event event) {
        // Expects a map with a "count" entry; the value feeds both the countdown text and the
        // cloud context.
        Map<String, Integer> stateInfo = (Map<String, Integer>) event.data;
        int count = stateInfo.get("count");
        adTopView.setCountdown(count);
        notifyAdCount(count);
    }

    /**
     * Copies the remaining count into the CloudPlayerContext so holders of that context can read
     * it.
     */
    private void notifyAdCount(int count) {
        ((CloudPlayerContext) mPlayerContext.getPlaybackControl().getCloudContext()).setAdCount(count);
    }

    @Subscribe(eventType = "kubus://player/notification/on_real_video_start", threadMode = ThreadMode.POSTING, priority = 1)
    public void onRealVideoStart(Event event) {
        setAdSoundOn(true);
    }

    @Subscribe(eventType = "kubus://player/notification/button/visibility/", threadMode = ThreadMode.POSTING, priority = 1)
    public void onButtonVisibilityChanged(Event event) {
        adTopView.updateButtonVisibility();
    }

    public void onTopViewBackClick() {
        mPlayerContext.getEventBus().post(new Event("kubus://button/back/"));
    }

    // Applies the flag to the player only while it is in play state 7 or 5
    public void setAdSoundOn(boolean adSoundOn) {
        if (mPlayerContext.getPlaybackControl().getPlayState() == 7 || mPlayerContext.getPlaybackControl().getPlayState() == 5) {
            // Flag 1 when sound is on, 0 when muted. The choice is stored even when the play state
            // skips this call, so onAdPlayStart can apply it later.
            mPlayerContext.getPlaybackControl().setPlayFlag(adSoundOn ? 1 : 0);
        }
        this.adSoundOn = adSoundOn;
    }

    public void toggleScreenMode() {
        // Switches between mode 0 and mode 1.
        if (ModeManager.isFullScreen(getPlayerContext())) {
            ModeManager.changeScreenMode(getPlayerContext(), 0);
        } else {
            ModeManager.changeScreenMode(getPlayerContext(), 1);
        }
    }

    @Subscribe(eventType = "kubus://player/notification/on_screen_mode_changed", threadMode = ThreadMode.POSTING, priority = 1)
    public void onScreenModeChange(Event event) {
        // Mode 0 shows the full-screen icon, modes 1 and 2 show the small-screen icon, and any
        // other value leaves the icon as it is.
        int screenMode = (int) event.data;
        switch (screenMode) {
            case 0:
                adTopView.showFullScreenIcon();
                break;
            case 1:
            case 2:
                adTopView.showSmallScreenIcon();
                break;
        }
    }

    public int getAdIndex() {
        return adIndex;
    }

    @Nullable
    public AdResponse getAdList() {
        CloudPlayerContext playerContext = (CloudPlayerContext) mPlayerContext.getPlaybackControl().getCloudContext();
        return playerContext.getAdInfo();
    }
}
