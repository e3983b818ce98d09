/*
 * Bridges the player's event bus to DLNA projection: subscribed handlers react to gesture, key,
 * seek, quality and lifecycle events and forward them to a DlnaController, the DLNA API or the
 * control panel. The dlnaMode flag, flipped by the panel show and hide callbacks, gates
 * volume-gesture handling and ad skipping, and each flip is posted as a sticky mode-change event.
 * The controller is built in the constructor, built again on real video start if still null, and
 * released together with the devices listener on player destroy. When DRM playback is on, an
 * informational dialog replaces the device picker.
 */
package com.youku.player2.plugin.dlna;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.logging.core.PlayerLog;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.NativeConfig;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.bridge.UiBridgeDef;
import com.yunos.tvhelper.ui.bridge.activities.DevpickerActivity;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;
import com.yunos.youku.multiscreen.YkMultiscreenEntry;

import java.util.Map;

public class DlnaPlugin extends AbsPlugin implements DlnaPanelListener {

    private static final String TAG = DlnaPlugin.class.getSimpleName();

    private Activity activity;
    private NativeConfig playerService;

    private DlnaControlPanel panel;
    private DlnaController controller;

    /**
     * A boxed Boolean, but only ever assigned literals, so unboxing it in the checks below never
     * meets null.
     */
    private Boolean dlnaMode = false;
    private AudioManager audioManager = null;

    private UiBridgeDef.IDevpickerListener devpickerListener = new DevpickerListener(this);
    private DlnaPublic.IDlnaDevsListener devsListener = new DlnaDevsListener(this);

    /**
     * One dialog instance is reused for every DRM notice and is prepared only while idle.
     */
    private AppDlg drmDialog = new AppDlg();

    public DlnaPlugin(PlayerContext playerContext, final PluginConfig cfg) {
        super(playerContext, cfg);
        panel = new DlnaControlPanel(playerContext, playerContext.getLayerManager(), mLayerId);
        // The panel reports show and hide back to this plugin, which is what drives dlnaMode.
        panel.setListener(this);

        mAttachToParent = true;

        this.activity = playerContext.getActivity();
        this.playerService = playerContext.getNativeConfig();

        playerContext.getEventBus().register(this);

        // Multiscreen is initialised before the controller and the devices listener are set up;
        // onRealVideoStart repeats the same three steps in the same order.
        YkMultiscreenEntry.init(mContext);
        controller = new DlnaController(mPlayerContext, this);

        registerDevsListener();
    }

    private AudioManager getAudioManager() {
        // Looked up lazily and cached; an invalid audio mode is reset to normal only on this first
        // access.
        if (audioManager == null) {
            audioManager = (AudioManager) getPlayerContext().getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getMode() == AudioManager.MODE_INVALID) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        return audioManager;
    }

    @Subscribe(eventType = {"kubus://gesture/notification/on_gesture_scroll"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onVolumeScroll(Event event) {
        if (!dlnaMode) {
            return;
        }
        // Only scroll events whose "what" entry is 3 change the TV volume; a missing entry throws
        // on unboxing.
        if (((int) ((Map) event.data).get("what")) != 3) {
            return;
        }
        int curVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LogEx.i("", "curVolume:" + curVolume + " maxVolume:" + maxVolume);
        if (maxVolume > 0) {
            // Maps the local music-stream level to a 0–100 percentage by integer division, e.g. 7
            // of 15 gives 700 / 15 = 46; the maxVolume check above keeps this from dividing by
            // zero.
            DlnaApiBu.api().proj().setVolume(curVolume * 100 / maxVolume);
        }
    }

    @Subscribe(eventType = {"kubus://dlna/notification/request_dlna_projection"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onDlnaProjection(Event event) {
        startProjection((Client)event.data);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_new_request"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onNewRequest(Event event) {
        MediaSource mediaSource = (MediaSource) ((Map) event.data).get("play_video_info");
        // Marks the outgoing request's MediaSource to skip ads, only while dlnaMode is set.
        if (dlnaMode) {
            PlayerLog.debug(TAG, "dlna\u8fde\u64ad\u53bb\u5e7f\u544a");
            mediaSource.skipAd = true;
        }
    }

    @Subscribe(eventType = {"kubus://dlna/notification/request_dlna_show_small"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void dlnaShowSmall(Event event) {
        if (controller != null) {
            // When the player reports DRM playback, the dialog is shown instead of the device
            // picker.
            if (playerService != null && playerService.getDrmConfig() != null && playerService.getDrmConfig().isDrmPlay()) {
                showDrmDialog();
            }else {
                openDevpicker();
            }
        }
    }

    @Subscribe(eventType = {"kubus://dlna/notification/on_change_dlna_quality"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void dlnaChangeQuality(Event event) {
        Integer quality = (Integer) event.data;
        controller.changeQuality(quality);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_real_video_start"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onRealVideoStart(Event event) {
        // Rebuilds the DLNA stack lazily when it is absent, repeating the constructor's setup.
        if (controller == null) {
            PlayerLog.verbose(TAG, "onRealVideoStart init dlna");
            YkMultiscreenEntry.init(mContext);
            controller = new DlnaController(mPlayerContext, this);
            registerDevsListener();
        }
        // Each real video start re-reads the activity's intent and starts the controller again.
        controller.handleIntent(mPlayerContext.getActivity().getIntent());
        controller.start();
    }

    private void openDevpicker() {
        DevpickerActivity.open(activity, devpickerListener);
    }

    @Override
    public void onDlnaPanelShow() {
        PlayerLog.verbose(TAG, "onShowDlnaPanel");
        panel.show();
        playerService.enterDlnaMode();
        mPlayerContext.getEventBus().post(new Event("kubus://player/request/show_control"));

        dlnaMode = true;
        Event event = new Event("kubus://dlna/notification/on_dlna_mode_change");
        event.data = dlnaMode;
        // Posting sticky lets subscribers that register later still receive the current mode.
        mPlayerContext.getEventBus().postSticky(event);
    }

    @Override
    public void onDlnaPanelHide() {
        PlayerLog.verbose(TAG, "onHideDlnaPanel");
        panel.hide();
        // Mirrors onDlnaPanelShow, but requests the control bar after the mode-change event rather
        // than before it.
        playerService.exitDlnaMode();

        dlnaMode = false;
        Event event = new Event("kubus://dlna/notification/on_dlna_mode_change");
        event.data = dlnaMode;
        mPlayerContext.getEventBus().postSticky(event);
        mPlayerContext.getEventBus().post(new Event("kubus://player/request/show_control"));
    }

    public void startProjection(Client client){
        controller.projectTo(client);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_seek_stop"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onSeekChanged(Event event) {
        Map<String, Object> map = (Map<String, Object>) event.data;
        Integer progress = (Integer) map.get("progress");
        Boolean isGesture = (Boolean) map.get("is_gesture");
        if (controller != null) {
            // Sends the final gesture position, as posted by SeekController.postSeekStop, to the
            // projection.
            controller.seekTo(progress);
        }
    }

    @Subscribe(eventType = {"kubus://dlna/request/toggle_dlna_play_pause_status"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void toggleDlnaPlayPauseStatus(Event event) {
        DlnaPublic.DlnaProjStat dlnaProjStat = DlnaApiBu.api().proj().stat();
        // With no active projection the toggle is ignored; any player state other than PLAYING
        // leads to play().
        if (dlnaProjStat == DlnaPublic.DlnaProjStat.IDLE) {
            return;
        }
        DlnaPublic.DlnaPlayerStat dlnaPlayerStat = DlnaApiBu.api().proj().getPlayerStat();
        if (dlnaPlayerStat == DlnaPublic.DlnaPlayerStat.PLAYING) {
            controller.pause();
        } else {
            controller.play();
        }
    }

    @Subscribe(eventType = {"kubus://activity/notification/on_activity_key_down"}, priority = 45, threadMode = ThreadMode.POSTING)
    public void onKeyDown(Event event) {
        Map<String, Object> data = (Map<String, Object>) event.data;
        if (data != null) {
            int keyCode = (int) data.get("key_code");
            KeyEvent keyEvent = (KeyEvent) data.get("key_event");
            // Only a consumed volume key releases the event; priority 45 orders this handler
            // relative to the other subscribers of key-down events.
            if (handleVolumeKey(keyCode, keyEvent)) {
                mPlayerContext.getEventBus().release(event);
            }
        }
    }

    private boolean handleVolumeKey(final int keyCode, KeyEvent event) {
        if (controller == null) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                PlayerLog.debug(TAG, "onVolumeDown");
                // Volume keys control the projection only while it is not IDLE; otherwise false is
                // returned and the key is left unconsumed.
                if (DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE) {
                    panel.volumeDown();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                PlayerLog.debug(TAG, "onVolumeUp");
                if (DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE) {
                    panel.volumeUp();
                    return true;
                }
                break;
        }
        return false;
    }

    @Subscribe(eventType = {"kubus://player/notification/on_screen_mode_changed"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onScreenModeChange(Event event) {
        int screenMode = (Integer) event.data;
        // Only screen modes 1 and 2 close the definitions popup; every other mode is ignored.
        switch (screenMode) {
            case 1:
            case 2:
                panel.dismissDefinitions();
                break;
            default:
                break;
        }
    }

    @Subscribe(eventType = {"kubus://player/notification/on_player_destroy"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onActivityDestroy(Event event) {
        releaseDlna();
    }

    private void releaseDlna() {
        // The devices listener is unregistered only when a controller exists.
        if (controller != null) {
            controller.release();
            DlnaApiBu.api().devs().unregisterListenerIf(devsListener);
        }
    }

    private void registerDevsListener() {
        // Unregistering first keeps the listener from being registered twice when setup runs again
        // from onRealVideoStart.
        DlnaApiBu.api().devs().unregisterListenerIf(devsListener);
        DlnaApiBu.api().devs().registerListener(devsListener);
    }

    private void showDrmDialog() {
        // The dialog is bound to the activity and prepared only when multiscreen is initialised
        // and the dialog is idle, so a dialog already prepared or showing is not prepared again.
        if (YkMultiscreenEntry.isInited() && (drmDialog != null) && (drmDialog.getPopupStat() == PopupDef.PopupStat.IDLE)) {
            drmDialog.setCaller(mPlayerContext.getActivity());
            drmDialog.prepare();
        }
        if (drmDialog != null && drmDialog.canShow()) {
            // reset() clears buttons from an earlier showing before the single OK button is added.
            drmDialog.dlgView()
            .setTitle(mPlayerContext.getActivity().getString(R.string.dlna_drm_title))
            .setMsg(R.string.dlna_drm_content)
            .btns()
            .reset()
            .setBtn(DlgDef.DlgBtnId.POSITIVE, mPlayerContext.getActivity().getString(R.string.dlna_ok), null);
            drmDialog.showAsPopup();
        }
    }
}
