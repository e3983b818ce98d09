/*
 * Lazily inflated view that shows the quality tip text built by ChangeQualityTipPlugin. onInflate
 * caches the text view, and showTip makes the layer visible before setting the text.
 */
package com.youku.player2.plugin.changequalitytip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class QualityTipView extends LazyInflatedView {
    private static final String TAG = QualityTipView.class.getSimpleName();
	private View rootView;
	private LinearLayout contentLayout;
	private TextView textView;
	private float alpha = 0.0f;
    private boolean pendingHide = false;
    private ChangeQualityTipPlugin plugin;


    public QualityTipView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
        super(context, layerManager, layerId, R.layout.yp_plugin_changequality_tip);
    }

    public void setPlugin(ChangeQualityTipPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void onInflate(View rootView) {
        this.rootView = rootView;
        textView = (TextView) rootView.findViewById(R.id.functip_quality_text);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout_quality);
    }

    public void showTip(CharSequence text) {
        // show is called before setText; textView is assigned only in onInflate, so inflation must
        // already have happened when the text is set.
        super.show();
        textView.setText(text);
    }
}
