/*
 * Lazily inflated panel that lists cast devices in a RecyclerView backed by mDevs. Inflating it
 * wires the views, registers connectivity and device listeners, and starts a 5-second searching
 * indicator. updateModel rebuilds the list from online and then recent devices on Wi-Fi, or
 * switches to a message layer with no network or on mobile; it runs on show, on every connectivity
 * change and on every device-set change. Tapping a device in the live device set hands it to the
 * presenter and hides the panel; otherwise the device is held as pending, a new search starts, and
 * a later device change completes the pick. A member-scene request can set the scene caption and
 * store its link as a view tag.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.util.ViewAnimUtil;
import com.youku.player2.widget.DividerItemDecoration;
import com.youku.player2.view.DlnaPopupItemView;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.bridge.devs.DevsSort;
import com.yunos.tvhelper.ui.bridge.mtop.ContentItemDo;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneReq;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneResp;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表页面
 */
public class DlnaDevicePickerView extends LazyInflatedView implements DlnaPickerView {
	
	/**
	 * The log tag is derived from this instance.
	 */
	final String tag() {
        return LogEx.tag(this);
    }
	
	FragmentActivity mActivity;
	
	private LayerLayout mLayerView;
	
	private TextView mTitleView;
	
	private LinearLayout mTipsView;
	
	TextView mProjSenceView;
	
	TextView mSearchTitleView;
	
	ImageView mSearchIconView;
	
	private TextView mProjTipsView;
	
	private TextView mWifiDeivceView;
	
	private TextView mWifiSettingView;
	
	private TextView mFeedbackView;

	/**
	 * Must be set before the user taps a device or touches outside the list, because both paths
	 * call it without a null check.
	 */
	DlnaDevicePickerPresenter mPresenter;
	
	/**
	 * Set at the end of initUI; device taps are ignored until then, and refreshData re-registers
	 * the connectivity listener only after it.
	 */
	boolean mIsViewCreated = false;
	
	/**
	 * A tapped device that was not yet in the live device set; mDevsListener consumes it once the
	 * device appears.
	 */
	Client mPendingDev;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.dlna_feedback_btn) {
				UiApiBu.trunk().openProjFeedback(mActivity);

			} else if (id == R.id.dlna_proj_tips) {
				UiApiBu.trunk().openProjHelp(mActivity);

			} else if (id == R.id.dlna_wifi_setting) {
				WifiUtil.openWifiSettingsActivity(mActivity);

			} else if (id == R.id.dlna_refresh_btn) {
				handleDeviceRefresh();

			} else if (id == R.id.dlna_proj_sence) {
				handleProjSence();
			}
		}
	};

	@Override
	public void setPresenter(BasePresenter presenter) {
		setPresenter((DlnaDevicePickerPresenter) presenter);
	}

	public DlnaDevicePickerView(Context context,
			ILMLayerManager<ViewGroup> layerManager, String layerId) {
		super(context, layerManager, layerId, R.layout.plugin_dlna_device);
		// The context must be a FragmentActivity, or this cast throws ClassCastException.
		mActivity = (FragmentActivity) context;
	}

	@Override
	protected void onInflate(View rootView) {
		initUI(rootView);
	}
	
	/**
	 * The request is sent asynchronously and its result goes to mSenceListener; onDestroyView
	 * cancels it if it is still pending.
	 */
	public void requestScence() {
		MtopMemberSceneReq senceReq = new MtopMemberSceneReq();
		senceReq.scene = "play_tv";
		senceReq.device = "6";
		senceReq.ytid = "0";
		senceReq.videoId = "0";
		senceReq.channel = "0";
		senceReq.psid = "0";
		senceReq.mediaId = "0";
		senceReq.platform = "0";
		senceReq.uid = "0";
		senceReq.mediaType = "0";
		SupportApiBu.api().mtop().sendReq(senceReq,
				MtopMemberSceneResp.class, mSenceListener);
	}

	private void initUI(View view) {
		mTitleView = (TextView) view.findViewById(R.id.dlna_dev_text);
		mLayerView = (LayerLayout) view.findViewById(R.id.dlna_layerlout);
		mFeedbackView = (TextView) view.findViewById(R.id.dlna_feedback_btn);
		mProjTipsView = (TextView) view.findViewById(R.id.dlna_proj_tips);//投屏指南
		mTipsView = (LinearLayout) view.findViewById(R.id.dlna_tips_view);
		mWifiDeivceView = (TextView) view.findViewById(R.id.wifi_no_device);
		mWifiSettingView = (TextView) view.findViewById(R.id.dlna_wifi_setting);

		mSearchTitleView = (TextView) view.findViewById(R.id.dlna_refresh_title);
		mSearchIconView = (ImageView) view.findViewById(R.id.dlna_refresh_btn);
		mProjSenceView = (TextView) view.findViewById(R.id.dlna_proj_sence);

		mProjTipsView.setOnClickListener(mOnClickListener);
		mFeedbackView.setOnClickListener(mOnClickListener);
		mWifiSettingView.setOnClickListener(mOnClickListener);
		mSearchIconView.setOnClickListener(mOnClickListener);
		mProjSenceView.setOnClickListener(mOnClickListener);
		// Giving the container a click listener makes it clickable, so taps inside the panel are
		// consumed there and never reach the root's dismiss-on-touch listener.
		view.findViewById(R.id.device_picker_contaniner).setOnClickListener(
				mOnClickListener);
		
		/**
		 * device list
		 */
		RecyclerView rv = (RecyclerView) view.findViewById(R.id.dlna_dev_list);

		// set layout manager
		rv.setHasFixedSize(true);
		LinearLayoutManager lm = new LinearLayoutManager(this.getContext());
		rv.setLayoutManager(lm);

		// set adapter
		rv.setAdapter(mAdapter);

		// set divider
		rv.addItemDecoration(new DividerItemDecoration(this.getContext(),
				LinearLayoutManager.VERTICAL));

		// set other
		ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
		// This listener is removed only in onDestroyView, whereas the connectivity listener is
		// also removed on hide.
		DlnaApiBu.api().devs().registerListener(mDevsListener);

		// Shows the searching indicator without calling search itself; the actual discovery starts
		// from updateModel on Wi-Fi.
		showDeviceRefresh();
		
		mIsViewCreated = true;
		
		// Only touches that no child consumes reach this listener; each one hides the panel, tells
		// the presenter, and is consumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hide();
				mPresenter.onPickerDismissed();
				return true;
			}
		});
	}

	final  void handleProjSence() {
		String uri = (String)mProjSenceView.getTag();
		StrUtil.isValidStr(uri);
	}
	
	/**
	 * Shows the searching title, hides the refresh button, starts discovery, and restores the
	 * button after 5000 ms through mSearchDevsRunalbe.
	 */
	final void handleDeviceRefresh() {
		if(mSearchTitleView.getVisibility() == View.INVISIBLE){
			mSearchTitleView.setVisibility(View.VISIBLE);
		}
		mSearchIconView.setVisibility(View.INVISIBLE);
		// discover devs
		DlnaApiBu.api().devs().search();
		LegoApp.handler().postDelayed(mSearchDevsRunalbe, 5000);	
	}
	
	private void showDeviceRefresh(){
		// refreshData may call this before inflation, when these views are still null.
		if(mSearchIconView != null && mSearchTitleView != null){
			if(mSearchTitleView.getVisibility() == View.INVISIBLE){
				mSearchTitleView.setVisibility(View.VISIBLE);
			}
			mSearchIconView.setVisibility(View.INVISIBLE);		
			LegoApp.handler().postDelayed(mSearchDevsRunalbe, 5000);	
		}
	}
	/**
	 * 搜索5s后恢复搜索按钮
	 */
	private Runnable mSearchDevsRunalbe = new Runnable() {
		
		@Override
		public void run() {
			// Posted on the shared app handler; hide, onDestroyView and refreshData remove it so
			// it stops touching the views.
			mSearchTitleView.setVisibility(View.INVISIBLE);
			mSearchIconView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void show() {
		// Read before super.show so that the model update, the search and the fade-in happen only
		// on a hidden-to-shown change.
		boolean wasShown = isShow();
		super.show();
		if (!wasShown) {
			updateModel();
			ViewAnimUtil.fadeIn(mInflatedView, null);
		}
	}

	public void refreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (mIsViewCreated) {
				// Unregistering first keeps the listener from being added twice, and
				// re-registering restores it after hide removed it.
				ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
				ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
			}
		}
		if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.WIFI) {
			// Removing the earlier callback stops it from ending the new 5-second indicator window
			// too soon.
			LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
			showDeviceRefresh();
		}
	}

	@Override
	public void hide() {
		// Before inflation there are no views to hide or listeners to release.
		if(isInflated){
			// Captured before super.hide so the fade-out plays only if the panel was visible.
			boolean isShow = this.mInflatedView.getVisibility() == View.VISIBLE;
			super.hide();
			if (isShow) {
				ViewAnimUtil.fadeOut(mInflatedView, null);
			}
			ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
			LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
		}
	}

	/**
	 * Releases every registration; mDevs becomes null, getItemCount treats that as empty, and
	 * updateModel recreates the list.
	 */
	public void onDestroyView() {
		ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
		LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
		DlnaApiBu.api().devs().unregisterListenerIf(mDevsListener);
		SupportApiBu.api().mtop().cancelReqIf(mSenceListener);
		mDevs = null;
	}

	public void onBack(int id) {
		LogEx.i("DevpickerFragment", "onBack:" + id);
	}

	public void setPresenter(DlnaDevicePickerPresenter presenter) {
		mPresenter = presenter;
	}

	/**
	 * For example, on Wi-Fi with 2 online devices and 1 recent device, mDevs holds 3 entries and
	 * layer 0 shows the list; with none, layer 1 shows a no-device message that includes the SSID.
	 */
	final void updateModel() {
		
		ConnectivityMgr.ConnectivityType type = ConnectivityMgr.getInst()
				.getCurrentConnectivity();
		LogEx.i(tag(), "conn type: " + type);

		if (mDevs == null) {
			mDevs = new ArrayList<Client>();
		}

		if (ConnectivityMgr.ConnectivityType.WIFI == type) {

			// Clearing before the refill stops repeated calls from stacking entries; online
			// devices are added first, so they take the top positions.
			mDevs.clear();

			// show in-lan devs
			mDevs.addAll(DevsSort.getInst().onlineDevs());
			// show out-lan devs
			mDevs.addAll(DevsSort.getInst().recentDevs());

			if (mDevs.isEmpty()) {

				mWifiDeivceView.setText(LegoApp.ctx().getString(
						R.string.devs_title_wifi_nodev, WifiUtil.getSSID()));
				mLayerView.showOneLayer(1);
				mTipsView.setVisibility(View.VISIBLE);
				mFeedbackView.setVisibility(View.VISIBLE);
				mProjSenceView.setVisibility(View.GONE);
				mTitleView.setText(R.string.dlna_not_device_tishi);

			} else {
				
				mWifiDeivceView.setText(LegoApp.ctx().getString(
						R.string.devs_title_wifi, WifiUtil.getSSID()));
				mTitleView.setText(R.string.dlna_select_device);
				mLayerView.showOneLayer(0);
				mAdapter.notifyDataSetChanged();
				mProjSenceView.setVisibility(View.VISIBLE);
			
			}
			mWifiSettingView.setVisibility(View.GONE);

		} else if (ConnectivityMgr.ConnectivityType.NONE == type) {

			mWifiDeivceView.setText(R.string.devs_title_no_network);
			mLayerView.showOneLayer(1);
			mTipsView.setVisibility(View.GONE);
			mFeedbackView.setVisibility(View.GONE);
			mProjSenceView.setVisibility(View.VISIBLE);
			mWifiSettingView.setVisibility(View.VISIBLE);
			mDevs.clear();

		} else {

			mWifiDeivceView.setText(R.string.devs_title_mobile);
			mLayerView.showOneLayer(1);
			mTipsView.setVisibility(View.VISIBLE);
			mFeedbackView.setVisibility(View.GONE);
			mProjSenceView.setVisibility(View.VISIBLE);
			mWifiSettingView.setVisibility(View.VISIBLE);
			mDevs.clear();
		}

		// Discovery runs only on Wi-Fi; its results arrive through mDevsListener, which calls this
		// method again.
		if (ConnectivityMgr.ConnectivityType.WIFI == type) {
			// discover in-lan devs
			DlnaApiBu.api().devs().search();
		}
	}
	

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		final DlnaDevicePickerView picker;

		ViewHolder(DlnaDevicePickerView itemPicker, ViewGroup itemView) {
			super(itemView);
			picker = itemPicker;
		}

		@Override
		public void onClick(View v) {
			// click callback
			Client dev = null;

			if (picker.mIsViewCreated) {

				// getAdapterPosition can be -1 during layout changes; the range check then leaves
				// dev null.
				int pos = this.getAdapterPosition();

				if (pos >= 0 && pos < picker.mDevs.size()) {
					dev = picker.mDevs.get(pos);
				}
			}

			// Recent devices that are not currently in the live device set go to the pending path;
			// a null dev also lands there and clears any earlier pending pick.
			if (dev != null
					&& DlnaApiBu.api().devs().devs().contains(dev)) {
				picker.mPresenter.onDevicePicked(dev);
				picker.hide();

			} else {
				picker.mPendingDev = dev;
				picker.handleDeviceRefresh();
			}
		}
	}

	List<Client> mDevs = new ArrayList<Client>();
	private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			ViewGroup layout = (ViewGroup) LayoutInflater.from(LegoApp.ctx())
					.inflate(R.layout.full_func_dev_list_item, parent, false);
			ViewHolder vh = new ViewHolder(DlnaDevicePickerView.this, layout);
			layout.setOnClickListener(vh);

			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Client item = mDevs.get(position);
			// The root of the item layout must be a DlnaPopupItemView, or this cast fails.
			DlnaPopupItemView itemView = (DlnaPopupItemView) holder.itemView;
			itemView.setDev(item);
		}

		@Override
		public int getItemCount() {
			return mDevs != null ? mDevs.size() : 0;
		}
	};

	private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {

		@Override
		public void onConnectivityChanged(
				ConnectivityMgr.ConnectivityType emType) {
			// Any connectivity change, whatever its type, rebuilds the whole view state.
			updateModel();
		}
	};

	private DlnaPublic.IDlnaDevsListener mDevsListener = new DlnaPublic.IDlnaDevsListener() {

		@Override
		public void onDevsChanged() {
			updateModel();
			
			// The pending device is cleared before the presenter is called, so the automatic pick
			// fires only once.
			if (mPendingDev != null) {
				if (DlnaApiBu.api().devs().devs().contains(mPendingDev)) {
					LogEx.i(tag(), "pending dev found: " + mPendingDev.toString());
					
					Client dev = mPendingDev;
					mPendingDev = null;
					mPresenter.onDevicePicked(dev);
					
					DlnaDevicePickerView.this.hide();
				}
			}
		}
	};
	
	private MtopPublic.IMtopListener<MtopMemberSceneResp> mSenceListener = new MtopPublic.IMtopListener<MtopMemberSceneResp>() {

		@Override
		public void onMtopSucc(MtopPublic.MtopBaseReq req, MtopMemberSceneResp resp,
				MtopPublic.MtopDataSource src) {
			handleResult(resp);
		}

		@Override
		public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
			handleResult(null);
		}

		private void handleResult(MtopMemberSceneResp resp) {
			if (resp != null) {
				// Only the first content item is used.
				if (resp.result.content_list.isEmpty()) {
					LogEx.i(tag(), "empty list");
				} else {
					processContentItem(resp.result.content_list.get(0));
				}
			}
		}

		private void processContentItem(ContentItemDo item) {
			// The checks run in order and the first failure stops processing; for example, an H5
			// item with a valid caption but an invalid link logs "invalid link" and leaves the
			// scene view unchanged.
			if (!item.show_content) {
				LogEx.e(tag(), "not show_content");
			} else if (!item.content_type.equalsIgnoreCase("H5")) {
				LogEx.e(tag(), "content_type not H5");
			} else {
				if (item.data_ext == null) {

				} else if (!StrUtil.isValidStr((String) item.data_ext
						.get("caption"))) {
					LogEx.e(tag(), "invalid caption");

				} else if (!URLUtil.isValidUrl((String) item.data_ext
						.get("link"))) {
					LogEx.e(tag(), "invalid link");

				} else if (mProjSenceView != null) {
					mProjSenceView.setText((CharSequence) item.data_ext
							.get("caption"));
					// The link is stored as the view's tag, and handleProjSence reads it from
					// there.
					mProjSenceView.setTag(item.data_ext.get("link"));
				}
			}
		}
	};
}
