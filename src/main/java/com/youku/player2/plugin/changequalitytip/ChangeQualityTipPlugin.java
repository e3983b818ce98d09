/*
 * Shows a short text tip over the player while the video quality is changing and after it has
 * changed. It listens on the player's event bus. An on_change_quality event in mode 2 shows a tip
 * saying the switch is in progress. A quality-change-success event turns a visible tip into a
 * finished one that hides itself after 1.5 seconds. Release and destroy events hide the tip or
 * unregister the plugin. The tip text is built as HTML and shown through QualityTipView on the UI
 * thread, and the shared main-thread handler holds the pending auto-hide.
 */
package com.youku.player2.plugin.changequalitytip;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.logging.core.PlayerLog;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.playerservice.NativeConfig;

import java.util.HashMap;

public class ChangeQualityTipPlugin extends AbsPlugin{

    private boolean tipVisible = false;
    private boolean switching;
    CharSequence tipText;
    Handler handler = new Handler(Looper.getMainLooper());

    private Activity activity;
    private NativeConfig playerCore;

    private boolean tipEnabled = true;

    QualityTipView tipView;

    @Subscribe(eventType = "kubus://player/notification/on_screen_mode_changed", priority = 1, threadMode = ThreadMode.POSTING)
    public void onScreenModeChange(Event event) {
        // Screen mode 0 maps to hiding and modes 1 and 2 to showing; a null or any other value
        // changes nothing.
        Integer screenMode = (Integer) event.data;
        if (screenMode != null) {
            switch (screenMode) {
                case 0:
                    setTipVisible(false);
                    break;
                case 1:
                case 2:
                    setTipVisible(true);
                    break;
            }
        }
    }

    private void setTipVisible(boolean visible) {
    }

    public void showQualityTip(boolean switching, int from, int to) {
        if (playerCore.getStreamSelector() == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        // The opening phrase is added only in full screen, with different wording for a switch in
        // progress and a finished one.
        if (ModeManager.isFullScreen(mPlayerContext)) {
            if (switching) {
                sb.append("提醒您");
            } else {
                sb.append("提醒");
            }
        }

        if (switching) {
            sb.append("正在切换到");
        } else {
            sb.append("您已切换到");
        }
        // Each known target code picks a font color and a label; any other code, such as the -1
        // that dismissTip passes, adds no label.
        switch (to) {
            case 99:
                sb.append("<font color=#c1a161>");
                sb.append("杜比");
                break;
            case 0:
                sb.append("<font color=#2fb3ff>");
                sb.append("超清");
                break;
            case 1:
                sb.append("<font color=#2fb3ff>");
                sb.append("高清");
                break;
            case 2:
                sb.append("<font color=#2fb3ff>");
                sb.append("标清");
                break;
            case 5:
                sb.append("<font color=#2fb3ff>");
                sb.append("省流");
                break;
        }
        sb.append("</font>");
        if (switching) {
            sb.append("，请稍后...");
        }

        PlayerLog.debug("PluginChageQuality","show smooth quality,sb=" + sb.toString());

        // Html.fromHtml turns the font tags into colored spans, so the label appears colored in
        // the TextView.
        tipText = Html.fromHtml(sb.toString());

        this.switching = switching;

        // Nothing is posted while the activity is finishing, so no tip appears once the screen is
        // closing.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        // Clears any auto-hide still pending from an earlier finished tip, so that
                        // it cannot hide the tip about to be shown.
                        handler.removeCallbacksAndMessages(null);
                    }
                    displayTip(tipText);

                    // Only a finished-switch tip schedules its own hide, 1500 ms later; a tip for
                    // a switch in progress stays until a later call replaces it or the player is
                    // released.
                    if (!switching && handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tipView.isShow()) {
                                    tipView.hide();
                                }
                            }
                        }, 1500L);
                    }
                }
            });
        }
    }

    final void displayTip(CharSequence text) {
        tipView.showTip(text);
    }

    @Subscribe(eventType = "kubus://player/notification/on_change_quality", threadMode = ThreadMode.POSTING)
    public void onChangeVideoQuality(Event event) {
        if (!tipEnabled) {
            PlayerLog.debug("ChangeQualityTipPlugin", "onChangeVideoQuality, tip disabled, return");
            return;
        }

        HashMap<String, Integer> params = (HashMap<String, Integer>) event.data;
        // All three keys must be present, because unboxing a missing value throws.
        int mode = params.get("quality_mode");
        int from = params.get("from_quality");
        int to = params.get("to_quality");
        // Only mode 2 produces a tip, and it is always the in-progress variant.
        switch (mode) {
            case 2:
                showQualityTip(true, from, to);
                break;
        }
    }

    @Subscribe(eventType = "kubus://quality/request/quality_tip_enable", threadMode = ThreadMode.POSTING)
    public void setEnable(Event event) {
        // When false, later on_change_quality events are ignored until another enable event sets
        // it back to true.
        tipEnabled = (boolean) event.data;
    }

    public void dismissTip() {
        // Replaces a visible tip with the finished-switch variant instead of hiding it directly,
        // so the tip stays up for 1.5 seconds before the scheduled hide.
        if (tipView.isShow()) {
            showQualityTip(false,-1,-1);
        }
    }

    @Subscribe(eventType = "kubus://player/notification/on_quality_change_success", priority = 1, threadMode = ThreadMode.POSTING)
    public void onQualityChangeSuccess(Event event) {
        dismissTip();
    }

    @Subscribe(eventType = "kubus://player/notification/on_player_release", priority = 1, threadMode = ThreadMode.POSTING)
    public void onRelease(Event event) {
        tipView.hide();
    }

    @Subscribe(eventType = "kubus://player/notification/on_player_destroy", priority = 1, threadMode = ThreadMode.POSTING)
    public void onDestroy(Event event) {
        if (mPlayerContext != null) {
            mPlayerContext.getEventBus().unregister(this);
        }
    }

    @Subscribe(eventType = { "kubus://player/notification/notify_control_show_change", "kubus://player/notification/notify_control_top_show_change" }, priority = 1, threadMode = ThreadMode.POSTING)
    public void onControlShowChange(Event event) {

    }

    public ChangeQualityTipPlugin(PlayerContext playerContext, PluginConfig pluginConfig) {
        super(playerContext, pluginConfig);

        mAttachToParent = true;
        this.mPlayerContext = playerContext;

        tipView = new QualityTipView(mContext, playerContext.getLayerManager(), mLayerId);
        tipView.setPlugin(this);

        activity = playerContext.getActivity();
        playerCore = playerContext.getNativeConfig();

        // This registration is undone only in onDestroy, on the player destroy event.
        this.mPlayerContext.getEventBus().register(this);
    }
}
