/*
 * Lazily inflated bottom bar layout with a seek bar, position and total-time labels, a play button
 * and a screen toggle. The seek bar works in whole seconds while the plugin passes milliseconds,
 * so values are divided or multiplied by 1000 where they cross. The update methods the plugin
 * calls check isInflated and do nothing before inflation. While the user drags the thumb,
 * userSeeking blocks playback position updates, and drag start, moves and end are forwarded to the
 * plugin.
 */
package com.youku.player2.plugin.bottombar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class BottomBarView extends LazyInflatedView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView positionText, totalTimeText;
    private ImageView playButton;
    private View screenView;
    /**
     * True from touch start to touch stop on the seek bar; updatePosition skips updates while it
     * is set.
     */
    private boolean userSeeking;
    /**
     * Must be set before any click or drag; BottomBarPlugin sets it in its constructor.
     */
    private BottomBarPlugin listener;

    public BottomBarView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
        super(context, layerManager, layerId, R.layout.small_player_bottom_view);
    }

    public void setControlListener(BottomBarPlugin listener) {
        this.listener = listener;
    }

    @Override
    protected void onInflate(View contentView) {
        seekBar = (SeekBar) contentView.findViewById(R.id.venvy_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        positionText = (TextView) contentView.findViewById(R.id.venvy_position_text);
        totalTimeText = (TextView) contentView.findViewById(R.id.venvy_total_time);
        playButton = (ImageView) contentView.findViewById(R.id.player_btn);
        screenView = contentView.findViewById(R.id.venvy_screen);
        playButton.setOnClickListener(this);
        screenView.setOnClickListener(this);
    }

    public void setBufferProgress(int percent) {
        if (isInflated()) {
            // Buffer is scaled to the seek bar's seconds range: with max 300 and 50 percent,
            // secondary progress becomes 300 * 50 / 100 = 150.
            seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
        }
    }

    public void updatePosition(int position) {
        if (isInflated() && !userSeeking) {
            // Milliseconds become whole seconds by integer division, so 65400 ms sets progress 65
            // while the label shows 01:05.
            seekBar.setProgress(position / 1000);
            positionText.setText(formatTime(position));
        }
    }

    public void updateDuration(int duration) {
        if (isInflated()) {
            // The maximum is in whole seconds to match the progress units used by updatePosition.
            seekBar.setMax(duration / 1000);
            totalTimeText.setText(formatTime(duration));
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, then minute 62 and remainder 5, formatted as "62:05".
     */
    public static String formatTime(long time) {
        time = time / 1000;
        long minute = time / 60;
        time = time - 60 * minute;
        StringBuffer result = new StringBuffer();
        //格式为00:00（分钟不按小时截断）
        if (minute < 10) {
            result.append("0");
        }
        result.append(minute);
        result.append(":");
        if (time < 10) {
            result.append("0");
        }
        result.append(time);
        return result.toString();
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            listener.togglePlay();
        } else if (view == screenView) {
            listener.toggleScreenMode();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label and post previews; progress set by updatePosition
        // arrives with fromUser false, so it never posts seek events back.
        if (fromUser) {
            positionText.setText(formatTime(progress * 1000));
            listener.previewSeek(progress * 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set before notifying the plugin so no playback update moves the thumb once the drag
        // begins.
        userSeeking = true;
        listener.beginSeek(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in seconds, so it is converted to milliseconds for the stop event;
        // userSeeking is cleared only after it is posted.
        listener.finishSeek(seekBar.getProgress() * 1000);
        userSeeking = false;
    }

    public void showPlayButton() {
        if (isInflated()) {
            // The play icon marks the paused state; pressing it calls togglePlay through onClick.
            playButton.setBackgroundResource(R.drawable.play_control_start);
        }
    }

    public void showPauseButton() {
        if (isInflated()) {
            playButton.setBackgroundResource(R.drawable.play_control_pause);
        }
    }
}
