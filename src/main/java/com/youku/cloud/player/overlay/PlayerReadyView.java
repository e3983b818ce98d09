/*
 * Lazily inflated control bar that shows play state, a seek bar, and elapsed and total times for
 * the host SmallControlPlugin. Positions from the host are in milliseconds while the seek bar
 * counts whole seconds, so values are divided by 1000 on the way in and multiplied by 1000 on the
 * way out. While the user drags, each change sends a preview position, and the drag's start and
 * end go to onSeekStart and onSeekEnd. The host must be set before inflation, because onInflate
 * reads its extras.
 */
package com.youku.cloud.player.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class PlayerReadyView extends LazyInflatedView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	SmallControlPlugin host;

	private SeekBar progressBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView playButton;
	private ImageView fullscreenButton;

	public PlayerReadyView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
		super(context, layerManager, layerId, R.layout.ycloud_layout_player_ready);
	}

	public void setHost(SmallControlPlugin host) {
		this.host = host;
	}

	@Override
	protected void onInflate(View view) {
		progressBar = (SeekBar) view.findViewById(R.id.sb_player_progress);
		progressBar.setOnSeekBarChangeListener(this);
		currentTimeText = (TextView) view.findViewById(R.id.txt_player_ctime);
		totalTimeText = (TextView) view.findViewById(R.id.txt_player_ttime);
		playButton = (ImageView) view.findViewById(R.id.btn_player_play);
		fullscreenButton = (ImageView) view.findViewById(R.id.btn_player_fullscreen);
		playButton.setOnClickListener(this);

		updateFullscreenButton();
	}

	public void updateFullscreenButton() {
		if (!isInflated())
			return;

		if (host.getPlayerContext().getExtras().getBoolean("fullScreenButtonVisibility", true)) {
			fullscreenButton.setVisibility(View.VISIBLE);
			fullscreenButton.setOnClickListener(new ControlBarFullScreenClickListener(this));
		} else {
			fullscreenButton.setVisibility(View.INVISIBLE);
			fullscreenButton.setOnClickListener(null);
		}
	}

	public void setPlaybackProgress(int position) {
		if (!isInflated())
			return;

		// Example: 75500 ms sets the progress to 75 and shows 01:15.
		progressBar.setProgress(position / 1000);
		currentTimeText.setText(formatTime(position));
	}

	public void setDuration(int duration) {
		if (!isInflated())
			return;

		progressBar.setMax(duration / 1000);
		totalTimeText.setText(formatTime(duration));
	}

	/**
	 * Converts milliseconds to mm:ss, dropping sub-second parts and zero-padding each part below
	 * 10. Minutes never roll into hours, so 3723000 ms gives 3723 seconds, 62 minutes and 3
	 * seconds, shown as 62:03.
	 */
	public static String formatTime(long time) {
		time /= 1000;
		StringBuffer buffer = new StringBuffer();
		long minute = time / 60;
		long second = time - 60 * minute;
		if (minute < 10) {
			buffer.append("0");
		}
		buffer.append(minute);
		buffer.append(":");
		if (second < 10) {
			buffer.append("0");
		}
		buffer.append(second);
		return buffer.toString();
	}

	@Override
	public void onClick(View view) {
		if (view == playButton) {
			host.onPlayClick();
		} else if (view == fullscreenButton) {
			host.onFullScreenClick();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
		// setProgress calls from code also land here, so only user drags update the label and
		// preview the seek. Seconds are converted back to milliseconds.
		if (fromUser) {
			currentTimeText.setText(formatTime(position * 1000));
			host.previewSeek(position * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Progress is in seconds, so the reported position is always a whole second expressed in
		// milliseconds.
		host.onSeekStart(seekBar.getProgress() * 1000);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		host.onSeekEnd(seekBar.getProgress() * 1000);
	}

	public void showPlayIcon() {
		if (isInflated())
			playButton.setImageResource(R.drawable.ycloud_icon_play);
	}

	public void showPauseIcon() {
		if (isInflated())
			playButton.setImageResource(R.drawable.ycloud_icon_pause);
	}

	public void showSmallScreenIcon() {
		if (isInflated())
			fullscreenButton.setImageResource(R.drawable.ycloud_icon_smallscreen);
	}

	public void showFullScreenIcon() {
		if (isInflated())
			fullscreenButton.setImageResource(R.drawable.ycloud_icon_fullscreen);
	}
}
