/*
 * Shows a mobile-data warning before playback starts and handles what follows when the user
 * continues on mobile data, leaves, or the device reaches Wi-Fi. Events from the player's event
 * bus drive it: a pending-start request either shows the tip view with an estimated data cost, or,
 * once the user has agreed to play on mobile data, skips the tip and posts a data-tip request. The
 * tip view calls back into this object through Player3gTipListener. Subclasses supply the view
 * through createView and apply quality through setQuality. Show events for analytics are logged
 * once per screen mode, tracked with boolean flags.
 */
package com.youku.player2.plugin.player3gTip.base;

import android.app.Activity;
import android.view.View;

import com.youku.analytics.AnalyticsTracker;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.logging.core.PlayerLog;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.oneplayer.view.BaseView;
import com.youku.oneplayer.view.OnInflateListener;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.data.BitStream;

import java.util.HashMap;

/**
 * Player 3G流量提醒插件基类
 */
public abstract class Player3gTipPluginBase<V extends Player3gTipView> extends AbsPlugin implements OnInflateListener, Player3gTipListener {

    /**
     * Starts true, so the first pending start shows the tip. onContinueOn3g sets it to false and
     * nothing in this class sets it back, so later pending starts skip the tip.
     */
    protected boolean allowPlay = true;
    protected Activity activity;
    /**
     * Overwritten by show3GTipsView with the chosen stream's default quality, and passed to
     * setQuality when the user continues on mobile data.
     */
    protected int defaultQuality = 5; //假设就是5
    protected NativeConfig playerService;//播放器接口
    //是否 显示过 流量广告
    protected boolean fullPromptShown = false;
    /**
     * Each flag is set once its show event has been logged and is never cleared here, so each spm
     * is reported at most once per plugin instance.
     */
    protected boolean fullLinkShown = false;
    protected boolean fullPlayShown = false;
    protected boolean smallPlayShown = false;
    protected boolean smallLinkShown = false;
    protected boolean smallPromptShown = false;

    protected V tipView;

    /**
     * createView runs inside this constructor, so a subclass override executes before the
     * subclass's own field initializers. setPresenter(this) routes the view's callbacks to the
     * listener methods below.
     */
    public Player3gTipPluginBase(PlayerContext playerContext,
                                 PluginConfig config) {
        super(playerContext, config);
        playerService = playerContext.getNativeConfig();
        activity = playerContext.getActivity();
        mPlayerContext.getEventBus().register(this);
        tipView = createView(playerContext);
        tipView.setPresenter(this);
        mAttachToParent = true;
    }

    /**
     * Called once, from the base constructor. The result must be non-null because setPresenter is
     * called on it right away.
     */
    protected abstract V createView(PlayerContext playerContext);

    @Subscribe(eventType = {"kubus://player/notification/on_new_request"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onNewRequest(Event event) {
        // A new play request removes any tip left over from the previous video.
        tipView.hide();
    }

    @Subscribe(eventType = {"kubus://flow/request/play_3g_tip_pengding_start"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onPendingStartIntercept(Event event) {
        PlayerLog.debug("Player3gTipPluginBase", "onPendingStartIntercept:" + allowPlay);
        // While allowPlay is true the user has not yet chosen mobile data, so the tip is shown.
        // Otherwise the data tip is requested directly and the subclass receives quality -1.
        if (allowPlay) {
            showPendingTip();
        } else {
            mPlayerContext.getEventBus().post(new Event("kubus://flow/request/show_3g_data_tip"));
            setQuality(-1);
        }
    }

    protected void showPendingTip() {
        // The view is shown before show3GTipsView fills in the text. The default background is
        // used only when no plugin named player_cover is registered.
        playerService.markPendingStarted();
        mPlayerContext.getEventBus().post(new Event("kubus://flow/notification/play_3g_tip_pending"));
        tipView.show();
        if (!getPlayerContext().getPluginManager().hasPlugin("player_cover")) {
            PlayerLog.debug("Player3gTipPluginBase", "use default background");
            tipView.showDefaultBackground();
        }
        show3GTipsView(); // 刷新流量文案
    }

    /**
     * 屏幕模式切换
     */
    @Subscribe(eventType = {"kubus://player/notification/on_screen_mode_changed"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onScreenModeChange(Event event) {
        // event.data must be a non-null Integer: 0 selects the small layout, 1 and 2 the full
        // layout, and any other value is ignored. A view that is not yet inflated is skipped here;
        // onInflate picks the layout from the current mode instead.
        switch (((Integer) event.data).intValue()) {
            case 0://小屏
                if (tipView.isInflated()) {
                    tipView.switchToSmallScreen();
                }
                break;
            case 1:
            case 2://全屏
                if (tipView.isInflated()) {
                    tipView.switchToFullScreen();
                }
                break;
        }
    }

    @Subscribe(eventType = {"kubus://flow/notification/on_connect_wifi"}, priority = 1, sticky = true, threadMode = ThreadMode.POSTING)
    public void onConnectWifi(Event event) {
        // Acts only while the tip is on screen. It hides the tip, asks for the player cover to be
        // hidden, and passes -1 to setQuality, the same value used when playback was already
        // allowed.
        if (tipView != null && ((BaseView) tipView).getView().getVisibility() == View.VISIBLE) {
            PlayerLog.debug("Player3gTipPluginBase", "change to wifi, hide 3g tip");
            tipView.hide();
            mPlayerContext.getEventBus().post(new Event("kubus://flow/request/hide_player_cover"));
            setQuality(-1);
        }
    }

    /**
     * 继续使用流量播放
     *
     * @param objectCase
     */
    @Override
    public void onContinueOn3g(String objectCase) {
        PlayerLog.debug("Player3gTipPluginBase", "do3gSave");
        tipView.hide();
        // Clearing allowPlay makes later pending starts bypass the tip in onPendingStartIntercept.
        allowPlay = false;

        // The spm and the control name both go to trackPlayerEvent as a click. The spm differs
        // only by the current screen mode.
        String playPageSpm = ModeManager.isFullScreen(mPlayerContext) ? "a2h08.8165823.fullplayer.cellular_play" : "a2h08.8165823.smallplayer.cellular_play";
        trackPlayerEvent(playPageSpm, "cellular_play", null, objectCase);
        mPlayerContext.getEventBus().post(new Event("kubus://flow/request/play_3g_tip_continue_play"));
        mPlayerContext.getEventBus().post(new Event("kubus://flow/request/show_3g_data_tip"));
        // defaultQuality holds the quality found by the last show3GTipsView call, or 5 if that
        // method has not run.
        setQuality(defaultQuality);
    }

    @Override
    public void onInflate() {
        if (ModeManager.isSmallScreen(getPlayerContext())) {
            tipView.switchToSmallScreen();
        } else {
            tipView.switchToFullScreen();
        }
    }

    private boolean isShortVideo() {
        if (playerService.getPlayerService() != null) {
            return playerService.getPlayerService().isShortVideo();
        }
        return false;
    }

    protected abstract void setQuality(int quality);

    @Override
    public void onBackPressed() {
        // In full screen, back switches to mode 0, which onScreenModeChange treats as small
        // screen; otherwise the activity is finished.
        if (ModeManager.isFullScreen(mPlayerContext)) {
            ModeManager.changeScreenMode(mPlayerContext, 0);
        } else if (activity != null) {
            activity.finish();
        }
    }

    protected void show3GTipsView() {
        int currentQuality = playerService.getPlayerService().getCurrentQuality();
        int progress = playerService.getPlayerService().getProgress();
        int duration = playerService.getPlayerService().getDuration();
        String currentLangCode = playerService.getPlayerService().getLanguageCode();
        PlayerLog.debug("Player3gTipPluginBase", "on3gPlay show3GTipsView currentQuality=" + currentQuality + " progress=" + progress + " duration=" + duration + " currentLangCode=" + currentLangCode);
        BitStream stream;
        // When the current quality is 9 the default stream is used. Otherwise the stream for
        // quality 5 in the current language is requested, falling back to the default stream if
        // that returns null.
        if (currentQuality != 9) {
            stream = playerService.getPlayerService().getStream(mContext, 5, currentLangCode);
            if (stream == null) {
                stream = playerService.getPlayerService().getDefaultStream();
            }
        } else {
            stream = playerService.getPlayerService().getDefaultStream();
        }
        // Without a stream there is no size to estimate, so the tip is shown without an amount.
        if (stream == null) {
            tipView.showTip(isShortVideo());
            return;
        }
        defaultQuality = stream.getDefaultQuality();
        // 剩余播放部分预计消耗的流量 (MB)
        float save = stream.getSize() * (duration - progress) * 1.0f / duration / 1024.0f / 1024.0f;
        PlayerLog.debug("Player3gTipPluginBase", "on3gPlay show3GTipsView DefaultQuality=" + defaultQuality + " save=" + save);
        if (save < 0.1f) {
            tipView.showTip(isShortVideo());
        } else {
            tipView.showTip(save, defaultQuality, isShortVideo());
        }
    }

    /**
     * Logs a click only when a player service exists. object_case is put even when null, unlike
     * trackShowEvent, which omits a null case.
     */
    protected void trackPlayerEvent(String spm, String controlName, String url, String objectCase) {
        if (playerService.getPlayerService() != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("spm", spm);
            hashMap.put("object_case", objectCase);
            hashMap.put("vid", playerService.getPlayerService() != null ? playerService.getPlayerService().getVid() : "");
            hashMap.put("showid", playerService.getPlayerService() != null ? playerService.getPlayerService().getShowId() : "");
            if (url != null) {
                hashMap.put("url", url);
            }
            AnalyticsTracker.trackClick("page_playpage", controlName, hashMap);
        }
    }

    /**
     * Same payload as trackPlayerEvent, but sent as custom event 2201 with eventArg, and a null
     * objectCase is left out of the map.
     */
    protected void trackShowEvent(String spm, String eventArg, String url, String objectCase) {
        if (playerService.getPlayerService() != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("spm", spm);
            if (objectCase != null) {
                hashMap.put("object_case", objectCase);
            }
            hashMap.put("vid", playerService.getPlayerService() != null ? playerService.getPlayerService().getVid() : "");
            hashMap.put("showid", playerService.getPlayerService() != null ? playerService.getPlayerService().getShowId() : "");
            if (url != null) {
                hashMap.put("url", url);
            }
            AnalyticsTracker.trackCustomEvent("page_playpage", 2201, eventArg, "", "", hashMap);
        }
    }

    @Override
    public void onShowCellularTip(String playObjectCase, String linkObjectCase) {
        // Nothing is logged unless the tip view exists and is visible. Otherwise the screen mode
        // picks which set of flags and spm strings applies.
        if (tipView == null || ((BaseView) tipView).getView().getVisibility() != View.VISIBLE) {
        } else if (ModeManager.isFullScreen(mPlayerContext)) {
            if (!fullPromptShown) {
                trackShowEvent("a2h08.8165823.fullplayer.cellular_prompt", "ShowContent", null, null);
                fullPromptShown = true;
            }
            if (!fullPlayShown) {
                trackShowEvent("a2h08.8165823.fullplayer.cellular_play", "ShowContent", null, playObjectCase);
                fullPlayShown = true;
            }
            if (!fullLinkShown) {
                // The link flag is set only when a link case is given, so a later call with a
                // non-null linkObjectCase can still log it.
                if (linkObjectCase != null) {
                    trackShowEvent("a2h08.8165823.fullplayer.cellular_link", "ShowContent", "https://flowmall.example/wl/flowmallios?spm=a2h09.8166731.normalentrance.1", linkObjectCase);
                    fullLinkShown = true;
                }
            }
        } else {
            if (!smallPromptShown) {
                trackShowEvent("a2h08.8165823.smallplayer.cellular_prompt", "ShowContent", null, null);
                smallPromptShown = true;
            }
            if (!smallPlayShown) {
                trackShowEvent("a2h08.8165823.smallplayer.cellular_play", "ShowContent", null, playObjectCase);
                smallPlayShown = true;
            }
            if (!smallLinkShown) {
                if (linkObjectCase != null) {
                    trackShowEvent("a2h08.8165823.smallplayer.cellular_link", "ShowContent", "https://flowmall.example/wl/flowmallios?spm=a2h09.8166731.normalentrance.1", linkObjectCase);
                    smallLinkShown = true;
                }
            }
        }
    }
}
