/*
 * Lazily inflated top bar with a title and back, beisu and quality buttons. It is the click
 * listener for all three buttons and routes each click to the matching TopViewCallback method. The
 * callback must be set before inflation, because onInflate calls updateBackButton, which reads the
 * back-button flag from the callback's player context extras. Setters either check isInflated or
 * use the base class helpers setText and setVisibility.
 */
package com.youku.cloud.player.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class TopViewLayer extends LazyInflatedView implements View.OnClickListener {

    private TextView titleText;
    private View backButton;
    private TextView beisuButton;
    private TextView qualityButton;
    private ColorStateList defaultTextColors;

    TopViewCallback callback;

    public TopViewLayer(Context context, ILMLayerManager<ViewGroup> layerManager, String viewName) {
        super(context, layerManager, viewName, R.layout.full_player_top_view);
    }

    public void setCallback(TopViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onInflate(View inflated) {
        titleText = (TextView)inflated.findViewById(R.id.player_top_view_title);
        backButton = inflated.findViewById(R.id.back_btn);
        // Applying the extras flag here covers visibility changes made before the layer was
        // inflated.
        updateBackButton();

        beisuButton = (TextView)inflated.findViewById(R.id.plugin_beisu_btn);
        beisuButton.setOnClickListener(this);
        qualityButton = (TextView)inflated.findViewById(R.id.plugin_quality_btn);
        qualityButton.setOnClickListener(this);
        qualityButton.setVisibility(View.VISIBLE);

        // Keeps the quality button's original colors so setQualityEnabled can restore them after
        // greying the text.
        defaultTextColors = qualityButton.getTextColors();
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity. The back button receives this listener only when
        // the extras flag makes it visible.
        if (v == backButton) {
            callback.onBackClick();
        } else if (v == beisuButton) {
            callback.onBeisuClick();
        } else if (v == qualityButton) {
            callback.onQualityClick();
        }
    }

    public void updateBackButton() {
        // 此处需要访问 view 的 visibility，如果还没有 inflate，会触发 inflate，
        // 所以提前做一个判断
        if (!isInflated())  return;

        // Defaults to visible, like YoukuPlayer.isBackButtonVisible. When hidden, the listener set
        // earlier stays, but a GONE view cannot be clicked.
        boolean backBtnVisibility = callback.getPlayerContext().getExtras().getBoolean("backButtonVisibility", true);
        if (backBtnVisibility) {
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        // A title set before inflation is dropped, not kept for later.
        if (isInflated()) {
            titleText.setText(title);
        }
    }

    public void setBeisuText(String text) {
        setText(beisuButton, text);
    }

    public void setBeisuVisible(boolean visible) {
        setVisibility(beisuButton, visible ? View.VISIBLE : View.GONE);
    }

    public void setQualityText(String text) {
        setText(qualityButton, text);
    }

    public void setQualityEnabled(boolean enable) {
        // Has no inflation check, so it must run after onInflate has set qualityButton and
        // defaultTextColors. When disabled, the button stops taking clicks and its text turns
        // opaque grey.
        qualityButton.setClickable(enable);
        if (enable) {
            qualityButton.setTextColor(defaultTextColors);
        } else {
            qualityButton.setTextColor(0xff999999);
        }
    }
}
