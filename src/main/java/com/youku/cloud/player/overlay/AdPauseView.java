/*
 * Lazily inflated overlay for the pause ad. Inflation wires the image and close clicks, and
 * loadPauseImage fetches the ad image through the shared ImageLoader. The package-level methods
 * show, close and report on the overlay. The plugin must be set through setPauseListener before
 * they run, since they call it without a check.
 */
package com.youku.cloud.player.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.layermanager.ILMLayerManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.cloud.base.UrlOpener;
import com.youku.cloud.module.AdItem;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

/**
 * This view is used in cloud player, to show the pause view.
 */
public class AdPauseView extends LazyInflatedView {

    /**
     * Pause-ad overlay; each user action is handed back to the PauseAdPlugin set as pauseListener.
     */
    private View pauseRoot;
    private ImageView pauseImage;

    PauseAdPlugin pauseListener;

    public AdPauseView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
        super(context, layerManager, layerId, R.layout.ycloud_layout_ad_pause);
    }

    public void setPauseListener(PauseAdPlugin listener) {
        this.pauseListener = listener;
    }

    @Override
    protected void onInflate(View inflated) {
        pauseRoot = inflated.findViewById(R.id.ycloud_layout_ad_pause_root);
        pauseImage = (ImageView) inflated.findViewById(R.id.ycloud_ad_pause_img_iv);
        pauseImage.setOnClickListener(new AdPauseImageClickListener(this));
        View close = inflated.findViewById(R.id.ycloud_ad_pause_close_iv);
        close.setOnClickListener(new BackClickListener(this));
    }

    public void hidePause() {
        // The views exist only after inflation, so hiding before then does nothing.
        if (isInflated()) {
            pauseRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the plugin's pending ad as well as hiding the view, so a later image click finds no ad
     * and returns.
     */
    final void onCloseClicked() {
        pauseRoot.setVisibility(View.GONE);
        pauseListener.clearPendingAd();
    }

    public void loadPauseImage(String url) {
        // Loads asynchronously, and the listener receives this view so the outcome can come back
        // to it.
        ImageLoader.getInstance().displayImage(url, pauseImage, new PauseImageLoadListener(this));
    }

    final void showPause() {
        pauseRoot.setVisibility(View.VISIBLE);
        pauseListener.showAdPause();
    }

    final void onImageLoadFailed() {
        pauseListener.onAdPauseFail();
    }

    final void onImageLoadedClick() {
        // Returns without action when there is no pending ad, when the ad has no CU url, or when
        // the view never inflated or has no context.
        AdItem item = pauseListener.getPendingAd();
        if (item == null) {
            return;
        }

        String url = item.CU;
        if (TextUtils.isEmpty(url)) return;

        if (pauseRoot == null || mContext == null) {
            return;
        }

        // Once the opened url finishes, the callback asks the plugin to hide the pause ad.
        UrlOpener opener = new UrlOpener(mContext);
        opener.open(url, new AdPauseCallback(this));
    }
}
