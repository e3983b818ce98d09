/*
 * Drives the bottom control bar. It builds a BottomBarView in the plugin's layer and registers
 * itself as the view's inflate listener and control listener. It also registers on the player
 * event bus. It then mirrors player state into the view: duration, position, buffer, play or pause
 * icon, and visibility. Clicks in the view return as togglePlay and toggleScreenMode, which act
 * through NativeConfig and ModeManager, and drags return through the inherited seek methods. The
 * view ignores updates until it is inflated, so onInflate re-reads the duration and play state
 * from NativeConfig.
 */
package com.youku.player2.plugin.bottombar;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.view.OnInflateListener;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.data.StreamSelector;

import java.util.Map;

/**
 * 底部控制栏
 */
public class BottomBarPlugin extends BasePlayerPlugin implements OnInflateListener {

    private BottomBarView barView;

    public BottomBarPlugin(PlayerContext playerContext, PluginConfig config) {
        super(playerContext, config);
        // The view is placed in the layer named by this plugin's config.
        barView = new BottomBarView(playerContext.getActivity(), playerContext.getLayerManager(), config.getLayerId());
        barView.setOnInflateListener(this);
        barView.setControlListener(this);
        // Registering here makes both this class's Subscribe methods and the inherited ones in
        // BasePlayerPlugin receive events.
        playerContext.getEventBus().register(this);
        mAttachToParent = true;
    }


    @Override
    protected void updatePosition(int position) {
        barView.updatePosition(position);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_get_video_info_success"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onGetVideoInfoSuccess(Event event) {
        Map<String, Object> params = (Map<String, Object>) event.data;
        // The duration comes from the stream selector in the video-info payload and sets the seek
        // bar maximum and the total-time label.
        StreamSelector selector = (StreamSelector) params.get("video_url_info");
        barView.updateDuration(selector.getDuration());
    }

    protected void applyScreenMode(int mode) {
    }

    /**
     * 当屏幕模式发生变化
     */
    @Subscribe(eventType = {"kubus://player/notification/on_screen_mode_changed"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onScreenModeChange(Event event) {
        // A null mode is ignored; applyScreenMode is an empty hook here for subclasses.
        Integer mode = (Integer) event.data;
        if (mode != null) {
            applyScreenMode(mode);
        }
    }


    /**
     * Both the whole-control and the bottom-only visibility notifications drive the bar the same
     * way.
     */
    @Subscribe(eventType = {"kubus://player/notification/notify_control_show_change", "kubus://player/notification/notify_control_bottom_show_change"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onControlShowChange(Event event) {
        // The payload is a Boolean; true shows the bar and false hides it.
        Boolean show = (Boolean) event.data;
        setControlsVisible(show);
    }

    public void setControlsVisible(boolean visible) {
        if (visible) {
            barView.show();
        } else {
            barView.hide();
        }
    }

    @Override
    public void onInflate() {
        // Catches up on state that may have arrived before inflation, since BottomBarView drops
        // duration and button updates until it is inflated.
        barView.updateDuration(getPlayerContext().getNativeConfig().getDuration());
        if (getPlayerContext().getNativeConfig().isPlaying()) {
            barView.showPauseButton();
        } else {
            barView.showPlayButton();
        }
    }

    @Override
    protected void onVideoRealStart() {
        barView.showPauseButton();
    }

    @Override
    protected void onPaused() {
        barView.showPlayButton();
    }

    @Override
    protected void onStarted() {
        barView.showPauseButton();
    }

    @Override
    public void togglePlay() {
        NativeConfig nativeConfig = getPlayerContext().getNativeConfig();
        // The action depends on NativeConfig's current playing state, and the icon changes later
        // through the start and pause notifications.
        if (nativeConfig.isPlaying()) {
            nativeConfig.pause();
        } else {
            nativeConfig.play();
        }
    }

    public void toggleScreenMode() {
        // Which mode number is requested depends only on whether the screen state currently
        // reports full screen.
        if (getPlayerContext().getNativeConfig().getScreenState().isFullScreen()) {
            ModeManager.changeScreenMode(getPlayerContext(), 2);
        } else {
            ModeManager.changeScreenMode(getPlayerContext(), 1);
        }
    }

    @Override
    protected void gestureSeek(int position) {
        barView.updatePosition(position);
    }


    @Override
    public void updateBuffer(int percent) {
        barView.setBufferProgress(percent);
    }
}
