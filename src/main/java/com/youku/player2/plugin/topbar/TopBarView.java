/*
 * Lazily inflated top bar with a title, a back button, and speed and quality buttons whose clicks
 * go to a TopBarListener. The title setter checks inflation itself. The quality and speed setters
 * delegate to LazyInflatedView's setText and setVisibility helpers.
 */
package com.youku.player2.plugin.topbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.LazyInflatedView;

/**
 * 头部控制栏
 */
public class TopBarView extends LazyInflatedView implements View.OnClickListener {

    private TextView titleText;
    private View backButton;
    private TextView qualityButton;
    private TextView speedButton;
    /**
     * Must be set through setListener before any button is clicked, since onClick calls it
     * directly.
     */
    private TopBarListener listener;

    public TopBarView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
        super(context, layerManager, layerId, R.layout.full_player_top_view);
    }

    public void setListener(TopBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onInflate(View contentView) {
        titleText = (TextView) contentView.findViewById(R.id.player_top_view_title);
        backButton = contentView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        speedButton = (TextView) contentView.findViewById(R.id.plugin_beisu_btn);
        speedButton.setOnClickListener(this);
        qualityButton = (TextView) contentView.findViewById(R.id.plugin_quality_btn);
        qualityButton.setOnClickListener(this);
        // The quality button is shown on inflation; the speed button's visibility is left to
        // setSpeedVisible.
        qualityButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in onInflate.
        if (v == backButton) {
            listener.onBackClick();
        } else if (v == speedButton) {
            listener.onSpeedClick();
        } else if (v == qualityButton) {
            listener.onQualityClick();
        }
    }

    public void setTitle(String title) {
        // Before inflation the title is neither shown nor stored, so it must be set again once the
        // view is inflated.
        if (isInflated()) {
            titleText.setText(title);
        }
    }

    public void setQualityText(String text) {
        setText(qualityButton, text);
    }

    public void setSpeedVisible(boolean visible) {
        // Hidden uses GONE, so the speed button also gives up its layout space.
        setVisibility(speedButton, visible ? View.VISIBLE : View.GONE);
    }

    public void setSpeedText(String text) {
        setText(speedButton, text);
    }

}
