/*
 * Responds to requests to show full-screen casting. If the current video is DRM-protected or has a
 * DRM error, it shows a one-button notice dialog; otherwise it opens the device picker activity.
 * When a device is picked, it posts a projection request carrying that device on the player's
 * event bus. The constructor registers the plugin on the bus, which is what lets the subscribed
 * methods receive events.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.bridge.UiBridgeDef;
import com.yunos.tvhelper.ui.bridge.activities.DevpickerActivity;
import com.yunos.youku.multiscreen.YkMultiscreenEntry;

/**
 * 设备列表投屏
 */
public class DlnaDevicePickerPlugin extends AbsPlugin implements DlnaDevicePickerPresenter {
	
	/**
	 * One dialog instance serves every request; it is prepared again only while its popup state is
	 * idle.
	 */
	private AppDlg mDrmDialog = new AppDlg();

	/**
	 * Built around this plugin and handed to the device picker activity on each non-DRM request.
	 */
	private UiBridgeDef.IDevpickerListener mDevpickerListener = new DevpickerListener(this);
	
	public DlnaDevicePickerPlugin(PlayerContext playerContext, PluginConfig config) {
		super(playerContext, config);
		this.mAttachToParent = true;
		this.mPlayerContext = playerContext;
		// Without this registration neither @Subscribe handler below would ever run.
		this.mPlayerContext.getEventBus().register(this);
	}
	
	@Subscribe(eventType = "kubus://player/notification/on_screen_mode_changed", priority = 1, threadMode = ThreadMode.POSTING)
    public void onScreenModeChange(Event event) {
    }
	
	@Subscribe(eventType = "kubus://dlna/notification/request_dlna_show_fullscreen", priority = 1, threadMode = ThreadMode.POSTING)
    public void dlnaShowFullScreen(Event event) {
        // If any link in the context, config or player state chain is null, the check fails and
        // the picker opens instead of the DRM notice.
        if (mPlayerContext != null && mPlayerContext.getNativeConfig() != null && mPlayerContext.getNativeConfig().getPlayerState() != null && (mPlayerContext.getNativeConfig().getPlayerState().isDrmVideo() || mPlayerContext.getNativeConfig().getPlayerState().isDrmError())) {
            // Preparing only while idle avoids re-preparing a dialog that is already prepared or
            // showing; the multiscreen entry must also be initialised.
            if (YkMultiscreenEntry.isInited() && mDrmDialog != null && mDrmDialog.getPopupStat() == PopupDef.PopupStat.IDLE) {
            	mDrmDialog.setCaller(mPlayerContext.getActivity());
                mDrmDialog.prepare();
            }
            if (mDrmDialog != null && mDrmDialog.canShow()) {
            	// The buttons are reset before the single OK button is set, with no click handler
            	// attached.
            	mDrmDialog.dlgView().setTitle(mPlayerContext.getActivity().getString(R.string.dlna_drm_title))
                        .setMsg(R.string.dlna_drm_content)
                        .btns().reset().setBtn(DlgDef.DlgBtnId.POSITIVE, mPlayerContext.getActivity().getString(R.string.dlna_ok), null);
                mDrmDialog.showAsPopup();
            }
        } else {
        	if (mPlayerContext != null && mPlayerContext.getActivity() != null) {
                DevpickerActivity.open(mPlayerContext.getActivity(), mDevpickerListener);
            }
        }
    }
	
	@Override
	public void onDevicePicked(Client dev) {
		Event event = new Event("kubus://dlna/notification/request_dlna_projection");
        // Subscribers to the projection request read the chosen Client from the event data.
        event.data = dev;
        mPlayerContext.getEventBus().post(event);
	}

	@Override
	public void onPickerDismissed() {
	}
}
