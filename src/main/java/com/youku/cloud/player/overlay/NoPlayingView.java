/*
 * Lazily inflated overlay for the not-playing state that switches between a loading indicator and
 * one shared button. showRetryButton and showReplayButton give that button one of two fixed
 * labels, while its click always goes to ReplayClickListener. Each show method does nothing until
 * the view is inflated.
 */
package com.youku.cloud.player.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class NoPlayingView extends LazyInflatedView {
	private View loadingView;
	private TextView replayButton;

	NoPlayingPlugin host;

	public NoPlayingView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
		super(context, layerManager, layerId, R.layout.ycloud_layout_player_no_playing);
	}

	public void setHost(NoPlayingPlugin host) {
		this.host = host;
	}

	@Override
	protected void onInflate(View view) {
		replayButton = (TextView) view.findViewById(R.id.ycloud_player_replay_btn);
		loadingView = view.findViewById(R.id.ycloud_player_loading_pb);

		replayButton.setOnClickListener(new ReplayClickListener(this));
	}

	public void showLoading() {
		if (!isInflated())
			return;

		// Loading and button states are exclusive: each show method hides one view and shows the
		// other.
		replayButton.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void showRetryButton() {
		if (!isInflated())
			return;

		loadingView.setVisibility(View.GONE);
		replayButton.setText("\u91cd\u8bd5");
		replayButton.setVisibility(View.VISIBLE);
	}

	public void showReplayButton() {
		if (!isInflated())
			return;

		loadingView.setVisibility(View.GONE);
		replayButton.setText("\u91cd\u65b0\u64ad\u653e");
		replayButton.setVisibility(View.VISIBLE);
	}
}
