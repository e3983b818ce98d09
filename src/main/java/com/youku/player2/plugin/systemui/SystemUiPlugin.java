/*
 * Shows or hides the status and navigation bars as the player changes screen mode. The constructor
 * wraps the UI container of the plugin's layer in a SystemUiView. Each event handler then shows
 * the bars in small screen or hides them in full or vertical full screen. If the layer manager is
 * missing or the lookup throws, systemUiView stays null and every handler does nothing.
 */
package com.youku.player2.plugin.systemui;

import android.view.ViewGroup;

import com.alibaba.layermanager.ILMLayerManager;
import com.alibaba.layermanager.exception.LMLayerDataSourceException;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;

public class SystemUiPlugin extends AbsPlugin implements SystemUiPresenter {
    private SystemUiView systemUiView;

    public SystemUiPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);
        ILMLayerManager layerManager = playerContext.getLayerManager();
        if (layerManager != null) {
            try {
                // The view is built on the layer's container, so the visibility flags set later
                // act through that container.
                mLayerContainer = (ViewGroup) layerManager.getLayerById(this.mLayerId, this.mContext).getUIContainer();
                if (this.mLayerContainer != null) {
                    this.systemUiView = new SystemUiView(this.mLayerContainer);
                    this.mAttachToParent = true;
                }
            } catch (LMLayerDataSourceException e) {
                // The failure is only printed. The plugin still registers on the bus, and its
                // handlers skip their work because systemUiView is null.
                e.printStackTrace();
            }
        }
        playerContext.getEventBus().register(this);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_screen_mode_changed"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onScreenModeChange(Event event) {
        Integer screenMode = (Integer) event.data;
        // Mode 0 shows the bars and modes 1 and 2 hide them; a null or any other value is ignored.
        if (screenMode != null && this.systemUiView != null) {
            switch (screenMode.intValue()) {
                case 0:
                    this.systemUiView.showSystemUi();
                    return;
                case 1:
                case 2:
                    this.systemUiView.hideSystemUi();
                    return;
                default:
                    return;
            }
        }
    }

    @Subscribe(eventType = {"kubus://player/notification/notify_control_show_change"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onControlHide(Event event) {
        // Hides on every such notification, whether the controls appeared or disappeared, as long
        // as the player is in either full-screen mode.
        if (this.systemUiView != null && (ModeManager.isFullScreen(this.mPlayerContext) || ModeManager.isVerticalFullScreen(this.mPlayerContext))) {
            this.systemUiView.hideSystemUi();
        }
    }

    @Subscribe(eventType = {"kubus://activity/notification/on_activity_resume"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onResume(Event event) {
        // Returning to the activity re-hides the bars only in vertical full screen. Horizontal
        // full screen is not handled by this event.
        if (this.systemUiView != null && ModeManager.isVerticalFullScreen(this.mPlayerContext)) {
            this.systemUiView.hideSystemUi();
        }
    }

    @Subscribe(eventType = {"kubus://systemui/notification/system_ui_hide"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void hideSystemUi(Event event) {
        if (this.systemUiView != null && (ModeManager.isFullScreen(this.mPlayerContext) || ModeManager.isVerticalFullScreen(this.mPlayerContext))) {
            this.systemUiView.hideSystemUi();
        }
    }
}
