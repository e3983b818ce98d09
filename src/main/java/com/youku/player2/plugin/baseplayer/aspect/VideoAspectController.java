/*
 * Sizes a container view so the video keeps its aspect ratio inside the container's parent, and
 * tells the native player how to crop when a cut mode is set. Video size events from the player
 * event bus and layout changes of the parent both lead to updateViewLayout. That method reads the
 * parent's size, the stored ratio, the rotation and the cut mode. setViewCutMode runs the layout
 * first and uses its returned mode to pick the native crop mode. The constructor needs the
 * container to already have a parent.
 */
package com.youku.player2.plugin.baseplayer.aspect;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.analytics.if_.const_;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.PlayerContext;
import com.youku.uplayer.LogTag;

import java.util.Map;

public class VideoAspectController {
    /**
     * Video width divided by height; it stays 0 until the first size arrives, and updateViewLayout
     * treats 0 as unknown.
     */
    private float aspectRatio;
    private final View container;
    /**
     * Values 0 to 4 as decoded in setViewCutMode; 0 fits the whole video inside the parent.
     */
    private int cutMode = 0;
    private PlayerContext playerContext;
    /**
     * Values 1 and 2 make updateViewLayout use the inverted ratio.
     */
    private int rotation;

    @Subscribe(eventType = {"kubus://player/notification/on_video_size_change"}, priority = 1, threadMode = ThreadMode.POSTING)
    public void onVideoSizeChanged(Event event) {
        Map map = (Map) event.data;
        // The event map must hold Integer "width" and "height"; a missing key fails on unboxing.
        setAspectRatioFromSize(null, ((Integer) map.get("width")).intValue(), ((Integer) map.get("height")).intValue());
    }

    public VideoAspectController(PlayerContext playerContext, View container) {
        this.playerContext = playerContext;
        this.container = container;
        ((View) container.getParent()).addOnLayoutChangeListener(new ContainerLayoutListener(this));
        this.playerContext.getEventBus().register(this);
    }

    public void setAspectRatioFromSize(MediaPlayer mp, int width, int height) {
        // The player argument is ignored. For example, 1920 by 1080 gives about 1.778. A height of
        // 0 yields Infinity, or NaN for 0 by 0.
        setAspectRatio(width * 1.0f / height);
    }

    public void setAspectRatio(float aspectRatio) {
        // Repeated events with the same size trigger no relayout.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            const_.if__8(LogTag.TAG_PLAYER, "setAspectRatio:" + aspectRatio);
            updateViewLayout();
        }
    }

    public void setViewCutMode(int mode) {
        int realMode = 0;
        this.cutMode = mode;
        int currentViewMode = updateViewLayout();
        float xoffset = 0.0f;
        float yoffset = 0.0f;
        // realMode 0 means no crop, 1 pairs with yoffset 0.5, and 2 pairs with xoffset 0.5. Mode 4
        // follows the layout result: result 1 (video wider than the parent) gives realMode 2,
        // result 2 gives realMode 1, and result 0 (parent not yet measured) gives no crop.
        if (this.cutMode == 0 || this.cutMode == 1 || (this.cutMode == 4 && currentViewMode == 0)) {
            realMode = 0;
        } else if (this.cutMode == 2 || (this.cutMode == 4 && currentViewMode == 2)) {
            realMode = 1;
            yoffset = 0.5f;
        } else if (this.cutMode == 3 || (this.cutMode == 4 && currentViewMode == 1)) {
            realMode = 2;
            xoffset = 0.5f;
        }
        if (this.playerContext != null && this.playerContext.getNativeConfig() != null) {
            const_.if__8(LogTag.TAG_PLAYER, "setVideoCutMode --> cutMode: " + realMode + " / xoffset: " + xoffset + " / yoffset: " + yoffset);
            this.playerContext.getNativeConfig().setVideoCutMode(realMode, xoffset, yoffset);
        }
    }

    public int updateViewLayout() {
        int result = 0;
        // Both sizes are 0 before the parent's first layout; the container is then left untouched
        // and 0 is returned.
        int windowWidth = ((ViewGroup) this.container.getParent()).getWidth();
        int windowHeight = ((ViewGroup) this.container.getParent()).getHeight();
        int videoWidth = windowWidth;
        int videoHeight = windowHeight;
        if (windowWidth != 0 && windowHeight != 0) {
            float videoRatio = this.aspectRatio;
            // The ratio is inverted only when it is known and rotation is 1 or 2.
            if (!(videoRatio == 0.0f || !(this.rotation == 1 || this.rotation == 2))) {
                videoRatio = 1.0f / videoRatio;
            }
            float windowRatio = (float) windowWidth / windowHeight;
            // Positive means the video is wider than the parent. For example, a 1440 by 1080
            // parent gives 1.333, and a 16:9 video gives 1.778 / 1.333 - 1 = 0.333.
            float aspectDeformation = (videoRatio / windowRatio) - 1.0f;
            if (this.cutMode == 0) {
                // The video is letterboxed only when video info exists, it is not fill-screen, and
                // the ratio is known; otherwise the container fills the parent. In the 16:9 case
                // the height becomes round(1440 / 1.778) = 810.
                if (this.playerContext.getNativeConfig().getVideoInfo() != null && !this.playerContext.getNativeConfig().getVideoInfo().isFillScreen() && videoRatio != 0.0f) {
                    if (aspectDeformation > 0.0f) {
                        videoHeight = Math.round(windowWidth / videoRatio);
                    } else {
                        videoWidth = Math.round(windowHeight * videoRatio);
                    }
                }
                // the video surface keeps even dimensions
                if (videoWidth % 2 == 1) {
                    videoWidth--;
                }
                if (videoHeight % 2 == 1) {
                    videoHeight--;
                }
                result = 0;
            } else if (aspectDeformation > 0.0f) {
                result = 1;
            } else {
                result = 2;
            }
            const_.if__8(LogTag.TAG_PLAYER, "mViewCutMode ：" + this.cutMode + " / viewAspectRatio: " + windowRatio + " / targetAspectRatio: " + videoRatio + " / aspectDeformation: " + aspectDeformation);
            // The layout params must already exist, and requestLayout makes the new size take
            // effect.
            this.container.getLayoutParams().width = videoWidth;
            this.container.getLayoutParams().height = videoHeight;
            this.container.requestLayout();
        }
        return result;
    }
}
