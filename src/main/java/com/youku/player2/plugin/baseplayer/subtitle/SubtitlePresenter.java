/*
 * Shows ASS subtitle events in a SubtitleView laid over a given layer. attachTo must come before
 * show and setVisible, because those use the view without a null check. Header events collect
 * styles per track. Dialogue events have override tags stripped, are matched to a style, and go to
 * the primary, secondary or single text line. After the first dialogue, a handler task repeating
 * every 500 ms clears the text once playback leaves the window of the latest event; clear() drops
 * the styles, removes the view and stops that task.
 */
package com.youku.player2.plugin.baseplayer.subtitle;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.playerservice.NativeConfig;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.AssSubtitle.AssStyle;
import com.youku.upsplayer.util.LogUtil;

import java.util.ArrayList;

public class SubtitlePresenter implements ISubtitlePresenter {
    /**
     * Mutable and shared by all instances; a video whose width-to-height ratio reaches this value
     * is treated as a movie.
     */
    public static float wideScreenRatio = 2.0f;
    private Context context;
    /**
     * startTime and endTime bound the latest shown dialogue, in the player's position units, and
     * are read by hideTask.
     */
    int startTime;
    int endTime;
    Handler handler;
    private Runnable hideTask;
    private PlayerContext playerContext;
    NativeConfig player;
    private AssStyle primaryDefaultStyle;
    private ArrayList<AssStyle> primaryStyles;
    private AssStyle secondaryDefaultStyle;
    private ArrayList<AssStyle> secondaryStyles;
    private SubtitleView subtitleView;

    public SubtitlePresenter(Context context, PlayerContext playerContext) {
        this.context = context;
        this.playerContext = playerContext;
        this.player = playerContext.getNativeConfig();
        // The Handler binds to the looper of the constructing thread, so hideTask runs on that
        // thread.
        this.handler = new Handler();
    }

    @Override
    public void attachTo(ViewGroup layer) {
        this.subtitleView = new SubtitleView(this.context);
        layer.addView(this.subtitleView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show(AssSubtitle subtitle) {
        // Headers only add styles and display nothing.
        if (subtitle.isHeader) {
            addHeaderStyles(subtitle);
        } else {
            showSubtitle(subtitle);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            this.subtitleView.setVisibility(View.VISIBLE);
        } else {
            this.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clear() {
        // Resetting the styles lets the next header start a fresh style set.
        this.primaryStyles = null;
        this.secondaryStyles = null;
        this.primaryDefaultStyle = null;
        this.secondaryDefaultStyle = null;
        if (this.subtitleView != null) {
            this.subtitleView.clearSubtitle();
            ((ViewGroup) this.subtitleView.getParent()).removeView(this.subtitleView);
        }
        this.subtitleView = null;
        if (this.hideTask != null) {
            this.handler.removeCallbacks(this.hideTask);
            this.hideTask = null;
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        if (this.subtitleView != null) {
            this.subtitleView.setFullScreen(fullScreen);
        }
    }

    private void addHeaderStyles(AssSubtitle dialog) {
        // Lists are created lazily, and each header appends, so repeated headers add duplicate
        // styles and findStyle keeps returning the first match.
        if (this.primaryStyles == null) {
            this.primaryStyles = new ArrayList<>(4);
        }
        if (this.secondaryStyles == null) {
            this.secondaryStyles = new ArrayList<>(4);
        }
        AssStyle[] styles = dialog.style;
        if (styles != null) {
            for (int i = 0; i < styles.length; i++) {
                // Track 0 goes to primary and every other index goes to secondary, but findStyle
                // reads the secondary list only for track 1.
                if (dialog.trackIndex == 0) {
                    this.primaryStyles.add(styles[i]);
                } else {
                    this.secondaryStyles.add(styles[i]);
                }
            }
        }
    }

    private AssStyle findStyle(AssSubtitle dialog) {
        // A default style, when set, wins over matching. Otherwise the first style whose name
        // equals or is contained in styleType is used, so "Default2" matches a style named
        // "Default" listed earlier; null means no style.
        if (dialog.trackIndex == 0 && this.primaryStyles != null) {
            if (this.primaryDefaultStyle != null) {
                return this.primaryDefaultStyle;
            }
            for (AssStyle style : this.primaryStyles) {
                if (dialog.styleType.equals(style.name) || dialog.styleType.contains(style.name)) {
                    return style;
                }
            }
        }
        if (dialog.trackIndex == 1 && this.secondaryStyles != null) {
            if (this.secondaryDefaultStyle != null) {
                return this.secondaryDefaultStyle;
            }
            for (AssStyle style : this.secondaryStyles) {
                if (dialog.styleType.equals(style.name) || dialog.styleType.contains(style.name)) {
                    return style;
                }
            }
        }
        return null;
    }

    /**
     * Package-private so the anonymous hideTask can call it.
     */
    final void hideSubtitle() {
        this.subtitleView.clearSubtitle();
    }

    private void showSubtitle(AssSubtitle dialog) {
        float ratio = 0.0f;
        // With no known height the ratio stays 0, so isMovie is false.
        if (this.player.getVideoHeight() > 0) {
            ratio = this.player.getVideoWidth() / this.player.getVideoHeight();
        }
        boolean isMovie = ratio >= wideScreenRatio;
        boolean isFullScreen = ModeManager.isFullScreen(this.playerContext);
        LogUtil.d("SubtitlePresenter", "showSubtitle: isFullScreen=" + isFullScreen);
        // The window starts at the current playback position, not at a time carried by the
        // dialogue.
        this.startTime = this.player.getCurrentPosition();
        this.subtitleView.setIsMovie(isMovie);
        this.subtitleView.setFullScreen(isFullScreen);
        // For example, a start of 10000 and a duration of 2500 give an end of 12500; the text is
        // hidden past 12500 or after seeking back before 10000.
        this.endTime = ((int) dialog.duration) + this.startTime;
        // Video info is assumed present; without an M3U8 entry a single line is shown.
        boolean notM3U8 = this.player.getVideoInfo().getM3u8Info() == null;
        String text = dialog.text;
        AssStyle assStyle = findStyle(dialog);
        LogUtil.d("SubtitlePresenter", "showSubtitle: trackIndex=" + dialog.trackIndex + ", text=" + dialog.text);
        if (!TextUtils.isEmpty(text)) {
            // An ASS \N break always yields at least two parts because the -1 limit keeps empty
            // trailing parts, so "Hello\NWorld" puts "Hello" on the primary line and "World" on
            // the secondary. Parts after the second are dropped.
            if (text.contains("\\N")) {
                String[] texts = text.split("\\\\N", -1);
                // The regex removes {...} override blocks, and CRLF pairs are dropped.
                this.subtitleView.showPrimaryText(texts[0].replaceAll("\\{[^}]*\\}", "").replace("\r\n", ""), assStyle);
                this.subtitleView.showSecondaryText(texts[1].replaceAll("\\{[^}]*\\}", "").replace("\r\n", ""), assStyle);
            } else {
                String plainText = text.replaceAll("\\{[^}]*\\}", "").replace("\r\n", "");
                if (notM3U8) {
                    this.subtitleView.showSingleText(plainText, assStyle);
                } else {
                    // For M3U8 sources each track keeps its own line, so two tracks show together.
                    if (dialog.trackIndex == 0) {
                        this.subtitleView.showPrimaryText(plainText, assStyle);
                    }
                    if (dialog.trackIndex == 1) {
                        this.subtitleView.showSecondaryText(plainText, assStyle);
                    }
                }
            }
        }
        // The task is created only once; it reschedules itself every 500 ms until clear() removes
        // it and always reads the latest startTime and endTime.
        if (this.hideTask == null) {
            this.hideTask = new Runnable() {
                @Override
                public void run() {
                    int time = player.getCurrentPosition();
                    if (time < startTime || (time > endTime && endTime > 0)) {
                        LogUtil.d("SubtitlePresenter", "hideSubtitle()");
                        hideSubtitle();
                    }
                    handler.postDelayed(this, 500);
                }
            };
            this.handler.postDelayed(this.hideTask, 500);
        }
    }
}
