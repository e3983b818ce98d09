/*
 * Layer whose root view group is a FrameLayout inflated from layer_frame_layout right after the
 * parent constructor runs.
 */
package com.youku.oneplayer.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alibaba.layermanager.bean.LMLayerInfo;
import com.youku.kubus.Keep;
import com.youku.oneplayer.R;

@Keep
public class DefaultViewWrapper extends ParentViewGroupLayer {

	public DefaultViewWrapper(Context context, LMLayerInfo layerInfo) {
		super(context,layerInfo);
		initViews(context);
	}
	
    private void initViews(Context context) {
    	// Inflated with no parent, so the layout's root layout_ attributes are not applied.
    	rootViewGroup = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layer_frame_layout, null);
    }

}
