/*
 * Builds the plugin's view layer inside the container of the layer named by layerId. It adds a
 * full-size video surface and a full-size black cover above it, and shows or hides that cover on
 * request. If the layer lookup throws or yields no container, the exception is printed and every
 * view stays null. The getters then return null, and showCover and hideCover do nothing.
 */
package com.youku.player2.plugin.baseplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.layermanager.ILMLayerManager;
import com.alibaba.layermanager.exception.LMLayerDataSourceException;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.BaseView;
import com.youku.player2.view.VideoSurfaceLayout;

public class VideoViewHolder implements BaseView {

    private ViewGroup container;
    private VideoSurfaceLayout videoView;
    private View coverView;

    public VideoViewHolder(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
        try {
            container = layerManager.getLayerById(layerId, context).getUIContainer();
            if (container != null) {
                videoView = new VideoSurfaceLayout(context);
                coverView = new View(context);
                coverView.setBackgroundColor(Color.BLACK);
                container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Added after the video view so the cover draws above it.
                container.addView(coverView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } catch (LMLayerDataSourceException e) {
            e.printStackTrace();
        }
    }

    /**
     * The BaseView methods do nothing here: nothing is inflated separately and getView returns
     * null, so the video view and container are reached only through their own getters.
     */
    @Override
    public boolean isInflated() {
        return false;
    }

    @Override
    public void inflate() {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    public VideoSurfaceLayout getVideoView() {
        return videoView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }
}
