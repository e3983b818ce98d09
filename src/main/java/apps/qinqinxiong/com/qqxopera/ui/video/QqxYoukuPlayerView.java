/*
 * Wraps the Youku SDK player, taken from the PlayerUiUtile singleton, in a relative layout that
 * the player sets itself up inside, and exposes its controls as null-guarded pass-through methods.
 * Each constructor first builds an inner PlayerListener and then calls initPlayer, which gives the
 * player the resource IDs from createResIds, binds it to this view and registers that inner
 * listener. SDK events flow into the inner listener. It runs the base behavior, forwards each
 * event to an optional outer listener set through setPlayerListener, caches the video duration,
 * and ends playback itself once the position comes within 1500 of that duration.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qinqinxiong.apps.qqxopera.R;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.PlayerUiUtile;

import java.util.List;

/**
 * All three standard view constructors are provided, so the view can be built from code or
 * inflated from XML, and each one ends in the same initPlayer setup.
 */
public class QqxYoukuPlayerView extends YoukuRelativeLayout {

    /**
     * Null when the SDK singleton returns no player, and null again after the near-end completion
     * path releases it; the public methods check it, so calls made then become no-ops or return a
     * default.
     */
    private IYoukuPlayer player;
    /**
     * Outer listener supplied by the host; it may stay null, and events are then absorbed after
     * the base PlayerListener handling. The relay reads this field on every event, so replacing it
     * takes effect on the next callback.
     */
    private PlayerListener listener;
    /**
     * Registered with the player once in initPlayer; it has to be assigned before initPlayer runs,
     * or the player would be handed a null listener.
     */
    private PlayerListener innerListener;
    /**
     * Video length cached from onVideoInfoGetted; it stays 0 until the first info arrives, and the
     * greater-than-zero test keeps the completion check off until then.
     */
    private long duration = 0L;

    /**
     * Builds the relay listener first and only then calls initPlayer, because initPlayer registers
     * whatever innerListener holds at that moment.
     */
    public QqxYoukuPlayerView(Context context) {
        super(context);
        innerListener = new PlayerListener() {
            // Each relay below calls the base PlayerListener method first and then passes the same
            // arguments to the outer listener, if one is set.
            @Override
            public void onAdBegin(int i) {
                super.onAdBegin(i);
                if (listener != null) {
                    listener.onAdBegin(i);
                }
            }

            @Override
            public void onAdCountUpdate(int count) {
                super.onAdCountUpdate(count);
                if (listener != null) {
                    listener.onAdCountUpdate(count);
                }
            }

            @Override
            public void onAdEnd(int i) {
                super.onAdEnd(i);
                if (listener != null) {
                    listener.onAdEnd(i);
                }
            }

            // Example: with duration 120000 and position 118600 the gap is 1400, at most 1500, so
            // playback is ended here; at position 118000 the gap is 2000 and nothing happens. Both
            // values are compared in whatever unit the SDK reports them in.
            @Override
            public void OnCurrentPositionChanged(int position) {
                super.OnCurrentPositionChanged(position);
                // Treat playback as finished once within 1.5s of the end
                if (duration > 0 && duration - position <= 1500L) {
                    // The player is paused and stopped before the host hears onComplete, and it is
                    // released only after that callback returns, so wrapper calls made inside
                    // onComplete still reach a live player.
                    player.pause();
                    player.stop();
                    if (null != listener) {
                        listener.onComplete();
                    }
                    player.release();
                    // Clearing the reference turns later wrapper calls into no-ops or default
                    // returns; initPlayer runs only from the constructors, so this view cannot get
                    // a player back.
                    player = null;
                }
                // The position is forwarded even on the completing update, so the host receives
                // onComplete before that final position.
                if (listener != null) {
                    listener.OnCurrentPositionChanged(position);
                }
            }

            @Override
            public void needPay(String s) {
                super.needPay(s);
                if (listener != null) {
                    listener.needPay(s);
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
                super.onBufferingUpdate(percent);
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }

            // Errors are forwarded as they are; the wrapper neither stops nor clears the player
            // here, so the host decides what follows.
            @Override
            public void onError(int i, PlayerErrorInfo playerErrorInfo) {
                super.onError(i, playerErrorInfo);
                if (listener != null) {
                    listener.onError(i, playerErrorInfo);
                }
            }

            @Override
            public void onLoaded() {
                super.onLoaded();
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onLoading() {
                super.onLoading();
                if (listener != null) {
                    listener.onLoading();
                }
            }

            @Override
            public void onNetSpeedChanged(int speed) {
                super.onNetSpeedChanged(speed);
                if (listener != null) {
                    listener.onNetSpeedChanged(speed);
                }
            }

            @Override
            public void onPrepared() {
                super.onPrepared();
                if (listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onRealVideoStart() {
                super.onRealVideoStart();
                if (listener != null) {
                    listener.onRealVideoStart();
                }
            }

            @Override
            public void onSeekComplete() {
                super.onSeekComplete();
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }

            @Override
            public void onStartRenderVideo() {
                super.onStartRenderVideo();
                if (listener != null) {
                    listener.onStartRenderVideo();
                }
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                if (listener != null) {
                    listener.onTimeout();
                }
            }

            @Override
            public void onVideoDefinitionChanged() {
                super.onVideoDefinitionChanged();
                if (listener != null) {
                    listener.onVideoDefinitionChanged();
                }
            }

            // The duration is stored before forwarding, so each new video info replaces the
            // threshold that OnCurrentPositionChanged uses.
            @Override
            public void onVideoInfoGetted(boolean b, VideoInfo videoInfo) {
                super.onVideoInfoGetted(b, videoInfo);

                duration = videoInfo.duration;

                if (listener != null) {
                    listener.onVideoInfoGetted(b, videoInfo);
                }
            }

            @Override
            public void onVideoNeedPassword(int i) {
                super.onVideoNeedPassword(i);
                if (listener != null) {
                    listener.onVideoNeedPassword(i);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                super.onVideoSizeChanged(width, height);
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }
        };
        initPlayer();
    }

    /**
     * XML inflation path; it builds the same relay listener as the single-argument constructor
     * before calling initPlayer, so events and early completion behave the same way.
     */
    public QqxYoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerListener = new PlayerListener() {
            @Override
            public void onAdBegin(int i) {
                super.onAdBegin(i);
                if (listener != null) {
                    listener.onAdBegin(i);
                }
            }

            @Override
            public void onAdCountUpdate(int count) {
                super.onAdCountUpdate(count);
                if (listener != null) {
                    listener.onAdCountUpdate(count);
                }
            }

            @Override
            public void onAdEnd(int i) {
                super.onAdEnd(i);
                if (listener != null) {
                    listener.onAdEnd(i);
                }
            }

            // Same near-end rule: a duration of 60000 with position 58600 leaves 1400, so playback
            // is paused, stopped, reported complete and released.
            @Override
            public void OnCurrentPositionChanged(int position) {
                super.OnCurrentPositionChanged(position);

                // Treat playback as finished once within 1.5s of the end
                if (duration > 0 && duration - position <= 1500L) {
                    player.pause();
                    player.stop();
                    if (null != listener) {
                        listener.onComplete();
                    }
                    player.release();
                    player = null;
                }

                if (listener != null) {
                    listener.OnCurrentPositionChanged(position);
                }
            }

            @Override
            public void needPay(String s) {
                super.needPay(s);
                if (listener != null) {
                    listener.needPay(s);
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
                super.onBufferingUpdate(percent);
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }

            @Override
            public void onError(int i, PlayerErrorInfo playerErrorInfo) {
                super.onError(i, playerErrorInfo);
                if (listener != null) {
                    listener.onError(i, playerErrorInfo);
                }
            }

            @Override
            public void onLoaded() {
                super.onLoaded();
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onLoading() {
                super.onLoading();
                if (listener != null) {
                    listener.onLoading();
                }
            }

            @Override
            public void onNetSpeedChanged(int speed) {
                super.onNetSpeedChanged(speed);
                if (listener != null) {
                    listener.onNetSpeedChanged(speed);
                }
            }

            @Override
            public void onPrepared() {
                super.onPrepared();
                if (listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onRealVideoStart() {
                super.onRealVideoStart();
                if (listener != null) {
                    listener.onRealVideoStart();
                }
            }

            @Override
            public void onSeekComplete() {
                super.onSeekComplete();
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }

            @Override
            public void onStartRenderVideo() {
                super.onStartRenderVideo();
                if (listener != null) {
                    listener.onStartRenderVideo();
                }
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                if (listener != null) {
                    listener.onTimeout();
                }
            }

            @Override
            public void onVideoDefinitionChanged() {
                super.onVideoDefinitionChanged();
                if (listener != null) {
                    listener.onVideoDefinitionChanged();
                }
            }

            // Refreshes the cached duration for the completion check above.
            @Override
            public void onVideoInfoGetted(boolean b, VideoInfo videoInfo) {
                super.onVideoInfoGetted(b, videoInfo);

                duration = videoInfo.duration;

                if (listener != null) {
                    listener.onVideoInfoGetted(b, videoInfo);
                }
            }

            @Override
            public void onVideoNeedPassword(int i) {
                super.onVideoNeedPassword(i);
                if (listener != null) {
                    listener.onVideoNeedPassword(i);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                super.onVideoSizeChanged(width, height);
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }
        };
        initPlayer();
    }

    /**
     * Styled constructor with an identical relay and initPlayer call; any change to listener
     * behavior has to be made in all three constructors to stay consistent.
     */
    public QqxYoukuPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerListener = new PlayerListener() {
            @Override
            public void onAdBegin(int i) {
                super.onAdBegin(i);
                if (listener != null) {
                    listener.onAdBegin(i);
                }
            }

            @Override
            public void onAdCountUpdate(int count) {
                super.onAdCountUpdate(count);
                if (listener != null) {
                    listener.onAdCountUpdate(count);
                }
            }

            @Override
            public void onAdEnd(int i) {
                super.onAdEnd(i);
                if (listener != null) {
                    listener.onAdEnd(i);
                }
            }

            // Completion boundary: a gap of exactly 1500 still counts as finished, while 1501 does
            // not.
            @Override
            public void OnCurrentPositionChanged(int position) {
                super.OnCurrentPositionChanged(position);
                // Treat playback as finished once within 1.5s of the end
                if (duration > 0 && duration - position <= 1500L) {
                    player.pause();
                    player.stop();
                    if (null != listener) {
                        listener.onComplete();
                    }
                    player.release();
                    player = null;
                }
                if (listener != null) {
                    listener.OnCurrentPositionChanged(position);
                }
            }

            @Override
            public void needPay(String s) {
                super.needPay(s);
                if (listener != null) {
                    listener.needPay(s);
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
                super.onBufferingUpdate(percent);
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }

            @Override
            public void onError(int i, PlayerErrorInfo playerErrorInfo) {
                super.onError(i, playerErrorInfo);
                if (listener != null) {
                    listener.onError(i, playerErrorInfo);
                }
            }

            @Override
            public void onLoaded() {
                super.onLoaded();
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onLoading() {
                super.onLoading();
                if (listener != null) {
                    listener.onLoading();
                }
            }

            @Override
            public void onNetSpeedChanged(int speed) {
                super.onNetSpeedChanged(speed);
                if (listener != null) {
                    listener.onNetSpeedChanged(speed);
                }
            }

            @Override
            public void onPrepared() {
                super.onPrepared();
                if (listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onRealVideoStart() {
                super.onRealVideoStart();
                if (listener != null) {
                    listener.onRealVideoStart();
                }
            }

            @Override
            public void onSeekComplete() {
                super.onSeekComplete();
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }

            @Override
            public void onStartRenderVideo() {
                super.onStartRenderVideo();
                if (listener != null) {
                    listener.onStartRenderVideo();
                }
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                if (listener != null) {
                    listener.onTimeout();
                }
            }

            @Override
            public void onVideoDefinitionChanged() {
                super.onVideoDefinitionChanged();
                if (listener != null) {
                    listener.onVideoDefinitionChanged();
                }
            }

            @Override
            public void onVideoInfoGetted(boolean b, VideoInfo videoInfo) {
                super.onVideoInfoGetted(b, videoInfo);

                duration = videoInfo.duration;

                if (listener != null) {
                    listener.onVideoInfoGetted(b, videoInfo);
                }
            }

            @Override
            public void onVideoNeedPassword(int i) {
                super.onVideoNeedPassword(i);
                if (listener != null) {
                    listener.onVideoNeedPassword(i);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                super.onVideoSizeChanged(width, height);
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }
        };
        initPlayer();
    }

    /**
     * Gets the player from the PlayerUiUtile singleton; if that returns null, the view stays empty
     * and every wrapper quietly does nothing. The resource IDs are handed over before init(this)
     * binds the player to this layout, and the relay listener is attached after init.
     */
    private void initPlayer() {
        player = PlayerUiUtile.getInstance().getYoukuPlayer();
        if (player != null) {
            player.setResId(createResIds());
            player.init(this);
            player.setPlayerListener(innerListener);
        }
    }

    /**
     * Stores the outer listener only and never touches the player, so it works even when no player
     * exists; passing null stops forwarding.
     */
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Goes straight to the player rather than through the relay, and it is dropped silently when
     * there is no player.
     */
    public void setUIListener(YoukuUIListener listener) {
        if (player != null) {
            player.setUIListener(listener);
        }
    }

    /**
     * Lifecycle hook for the hosting screen; it forwards to the player's onPause, and onHostResume
     * below mirrors it with onResume.
     */
    public void onHostPause() {
        if (player != null) {
            player.onPause();
        }
    }

    public void onHostResume() {
        if (player != null) {
            player.onResume();
        }
    }

    /**
     * Delegates to the player's full-screen switch; this is a no-op without a player.
     */
    public void enterFullScreen() {
        if (player != null) {
            player.goFullScreen();
        }
    }

    public void lockOrientation(boolean lock) {
        if (player != null) {
            player.lockOrientation(lock);
        }
    }

    /**
     * Starts playback of a Youku video id; without a player the request is ignored, with no error
     * and no callback.
     */
    public void playYoukuVideo(String vid) {
        if (player != null) {
            player.playYoukuVideo(vid);
        }
    }

    /**
     * Same shape for local playback; the string is passed to the player unchanged.
     */
    public void playLocalVideo(String vid) {
        if (player != null) {
            player.playLocalVideo(vid);
        }
    }

    /**
     * Returns false both when orientation handling is off and when there is no player, so callers
     * cannot tell these two cases apart.
     */
    public boolean getUseOrientation() {
        if (player != null) {
            return player.getUseOrientation();
        }
        return false;
    }

    public void setUseOrientation(boolean useOrientation) {
        if (player != null) {
            player.setUseOrientation(useOrientation);
        }
    }

    public void setShowBackBtn(boolean show) {
        if (player != null) {
            player.setShowBackBtn(show);
        }
    }

    /**
     * Returns null rather than an empty list when there is no player, so callers must check for
     * null before iterating.
     */
    public List<VideoDefinition> getSupportVideoDefinitions() {
        if (player != null) {
            return player.getSupportVideoDefinitions();
        }
        return null;
    }

    public void setPreferVideoDefinition(VideoDefinition videoDefinition) {
        if (player != null) {
            player.setPreferVideoDefinition(videoDefinition);
        }
    }

    /**
     * Returns null without a player, the same as the supported-definitions query.
     */
    public VideoDefinition getCurrentVideoDefinition() {
        if (player != null) {
            return player.getCurrentVideoDefinition();
        }
        return null;
    }

    public void play() {
        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Releases the player but keeps the reference, unlike the near-end completion path, which also
     * clears it.
     */
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Defaults to 0 without a player, which looks the same as a real start position.
     */
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /**
     * The view itself is the container that the player was initialized into, so it is returned as
     * the video view.
     */
    public View getVideoView() {
        return this;
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * Asks the player directly instead of returning the cached duration field, so it gives 0 once
     * completion has cleared the player.
     */
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * Head and tail positions both default to 0 when no player exists.
     */
    public int getHeadPosition() {
        if (player != null) {
            return player.getHeadPosition();
        }
        return 0;
    }

    public int getTailPosition() {
        if (player != null) {
            return player.getTailPosition();
        }
        return 0;
    }

    /**
     * Returns null without a player, so callers showing the title need a fallback.
     */
    public String getTitle() {
        if (player != null) {
            return player.getTitle();
        }
        return null;
    }

    /**
     * Pass-through to the player's head-skip setting; ignored without a player.
     */
    public void setSkipHead(boolean skipHead) {
        if (player != null) {
            player.setSkipHead(skipHead);
        }
    }

    /**
     * Maps this app's layout, view and drawable IDs into the SDK's resource holder, so the player
     * inflates and drives the app's own views. These cover the ad overlay, the main player layout
     * with its head, foot, loading and progress views, the quality popup with three entries, the
     * icon drawables and the mid view layout. Any of these IDs renamed in the app resources has to
     * be changed here as well.
     */
    private YoukuPlayerResId createResIds() {
        YoukuPlayerResId resId = new YoukuPlayerResId();

        // Ad overlay layout first, followed by the ids of its pre-roll, pause and countdown parts
        // and their buttons.
        resId.setLayout_ad(R.layout.youku_ad_view);
        resId.setLayout_ad_pre(R.id.layout_ad_pre);
        resId.setLayout_ad_pause(R.id.layout_ad_pause);
        resId.setLayout_ad_sec(R.id.layout_ad_sec);
        resId.setLayout_ad_more(R.id.layout_ad_more);
        resId.setBtn_ad_back(R.id.btn_ad_back);
        resId.setBtn_ad_audio_vol(R.id.btn_ad_audio_vol);
        resId.setBtn_ad_fullscreen(R.id.btn_ad_fullscreen);
        resId.setImg_ad_pause(R.id.img_ad_pause);
        resId.setTxt_ad_pause_hint(R.id.txt_ad_pause_hint);
        resId.setBtn_ad_pause_close(R.id.btn_ad_pause_close);
        resId.setTxt_ad_sec(R.id.txt_ad_sec);

        // Main player layout, then the ids of its head, loading, foot, play controls, time labels,
        // progress bar, logo and watermark views.
        resId.setLayout_player(R.layout.qqx_youku_player_view);
        resId.setLayout_player_head(R.id.layout_player_head);
        resId.setLayout_loading_head(R.id.layout_loading_head);
        resId.setLayout_player_loading(R.id.layout_player_loading);
        resId.setBtn_player_back2(R.id.btn_player_back2);
        resId.setLayout_player_foot(R.id.layout_player_foot);
        resId.setBtn_player_back(R.id.btn_player_back);
        resId.setBtn_player_play(R.id.btn_player_play);
        resId.setBtn_player_fullscreen(R.id.btn_player_fullscreen);
        resId.setTxt_player_title(R.id.txt_player_title);
        resId.setTxt_player_vq(R.id.txt_player_vq);
        resId.setBtn_player_replay(R.id.btn_player_replay);
        resId.setTxt_player_ctime(R.id.txt_player_ctime);
        resId.setTxt_player_ttime(R.id.txt_player_ttime);
        resId.setImg_player_headlogo(R.id.img_player_headlogo);
        resId.setSb_player_progress(R.id.sb_player_progress);
        resId.setImg_player_watermaker(R.id.img_watermarker);
        resId.setBar_loading_normal(R.id.bar_loading_normal);
        resId.setBar_loading_youku(R.id.bar_loading_youku);

        // Quality popup layout and its three entry ids.
        resId.setLayout_pop_vq(R.layout.youku_vidqitem_view);
        resId.setVq0(R.id.vq0);
        resId.setVq1(R.id.vq1);
        resId.setVq2(R.id.vq2);

        // Drawables the player switches between, such as play and pause icons, volume on and off,
        // the two logo variants, and small and full screen icons.
        resId.setNonedrawable(R.drawable.nonedrawable);
        resId.setAd_icon_volume_off(R.drawable.ad_icon_volume_off);
        resId.setAd_icon_volume(R.drawable.ad_icon_volume);
        resId.setIcon_pause_noband(R.drawable.icon_pause_noband);
        resId.setIcon_pause(R.drawable.icon_pause);
        resId.setIcon_play_noband(R.drawable.icon_play_noband);
        resId.setIcon_play(R.drawable.icon_play);
        resId.setVertical_logo(R.drawable.vertical_logo);
        resId.setPlayer_logo_youku(R.drawable.player_logo_youku);
        resId.setVertical_logo_tudou(R.drawable.vertical_logo_tudou);
        resId.setPlayer_logo_tudou(R.drawable.player_logo_tudou);
        resId.setIcon_smallscreen(R.drawable.icon_smallscreen);
        resId.setIcon_fullscreen(R.drawable.icon_fullscreen);

        // Layout handed over as the mid view; it is the last entry before the filled holder is
        // returned to initPlayer.
        resId.setLayout_mid(R.layout.youku_mid_view);

        return resId;
    }
}
