/*
 * Lazily inflated pre-roll ad overlay that wires its buttons to click listeners and reads button
 * visibility from the host plugin's player-context extras. The host must be set through setHost
 * before inflation, because onInflate calls updateButtonVisibility, which reads host. Most
 * view-touching methods return early until inflation. setCountdown has no such check and needs an
 * inflated view. Links open through UrlOpener with callbacks that receive this view.
 */
package com.youku.cloud.player.overlay;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.base.UrlOpener;
import com.youku.cloud.module.AdItem;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class AdPreRollView extends LazyInflatedView{
	private View backButton;
	private TextView countdownText;
	private ImageView fullscreenButton;
	/**
	 * Set through setHost. It supplies the extras, the ad list and index, and the ad sound switch.
	 */
	AdCountPlugin host;

	//audioVolume button
	View audioVolumeButton;

	public AdPreRollView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
		super(context, layerManager, layerId, R.layout.ycloud_layout_ad_pre);
	}

	public void setHost(AdCountPlugin host) {
		this.host = host;
	}

	@Override
	protected void onInflate(View view) {
		backButton = view.findViewById(R.id.ycloud_ad_back_btn);
		// A tap anywhere on the root opens the current ad. The child buttons set their own
		// listeners.
		view.setOnClickListener(new AdInfoClickListener(this));
		audioVolumeButton = view.findViewById(R.id.ycloud_ad_audio_vol_btn);
		// Selected means sound on, so the button starts in the sound-on state that
		// AdMuteClickListener toggles from.
		audioVolumeButton.setSelected(true);
		audioVolumeButton.setOnClickListener(new AdMuteClickListener(this));
		countdownText = (TextView) view.findViewById(R.id.ycloud_ad_countdown_txt_tv);
		view.findViewById(R.id.ycloud_ad_countdown_layout).setOnClickListener(new AdCountdownClickListener(this));
		fullscreenButton = (ImageView) view.findViewById(R.id.ycloud_ad_fullscreen_iv);

		updateButtonVisibility();
	}

	public void updateButtonVisibility() {
		// Before inflation the view fields are null, so there is nothing to update. onInflate
		// calls this again once they exist.
		if (!isInflated())
			return;

		// Both extras default to true, so a missing key shows the button. Hiding also removes the
		// listener.
		if (host.getPlayerContext().getExtras().getBoolean("backButtonVisibility", true)) {
			backButton.setOnClickListener(new TopViewClickListener(this));
			backButton.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.GONE);
			backButton.setOnClickListener(null);
		}

		if (host.getPlayerContext().getExtras().getBoolean("fullScreenButtonVisibility", true)) {
			fullscreenButton.setVisibility(View.VISIBLE);
			fullscreenButton.setOnClickListener(new FullScreenClickListener(this));
		}else{
			// INVISIBLE, unlike GONE, keeps the button's space in the layout.
			fullscreenButton.setVisibility(View.INVISIBLE);
			fullscreenButton.setOnClickListener(null);
		}
	}

	/**
	 * Negative values leave the old text. Only the digits are colored: for 15 the text becomes the
	 * digits plus a space and a fixed suffix, and the span covers indexes 0 to 2, the two digit
	 * characters.
	 */
	public void setCountdown(int value) {
		if (value >= 0) {
			SpannableString ss = null;
			String seconds = String.valueOf(value);
			int last = seconds.length();
			seconds += " \u79d2";
			ss = new SpannableString(seconds);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4222")), 0, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			countdownText.setText(ss);
		}
	}

	public void showSmallScreenIcon() {
		if (isInflated())
			fullscreenButton.setImageResource(R.drawable.ycloud_icon_smallscreen);
	}

	public void showFullScreenIcon() {
		if (isInflated())
			fullscreenButton.setImageResource(R.drawable.ycloud_icon_fullscreen);
	}
	/**
	 * Registers plugin creators on the native config, then opens a fixed service info address with
	 * a ServiceInfoCallback bound to this view.
	 */
	final void requestServiceInfo() {
		host.getPlayerContext().getNativeConfig().registerPluginCreators();
		UrlOpener urlOpener = new UrlOpener(mContext);
		String url = "https://media.example/services/info?serid=1";
		urlOpener.open(url, new ServiceInfoCallback(this));
	}

	/**
	 * Takes the ad at the host's current index and opens its CU link with a callback that holds
	 * that ad. Any exception, such as an index outside the list, is caught, and the tap then has
	 * no effect.
	 */
	final void openCurrentAd() {
		host.getPlayerContext().getNativeConfig().registerPluginCreators();
		try {
			AdItem adItem = host.getAdList().VAL.get(host.getAdIndex());
			UrlOpener urlOpener = new UrlOpener(mContext);
			urlOpener.open(adItem.CU, new AdAutoPlayCallback(this, adItem));
		} catch (Throwable e) {
		}
	}
}
