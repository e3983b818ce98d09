/*
 * Sets up the player view and native player for a player context, then serves the event bus. It
 * answers requests for video info and view size, shows or hides a black cover around new requests
 * and video or ad starts, toggles play on double tap, forwards seek stops, and drives subtitles.
 * Audio focus is requested when the player prepares or starts, and released on player release or
 * permanent loss. The started flag limits the request to one per cycle, and AudioFocusListener
 * shares pausedByFocus and player through package access. notifyVideoInfoReady replaces the object
 * that later video-info requests receive.
 */
package com.youku.player2.plugin.baseplayer;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.player2.data.VideoUrlInfo;
import com.youku.player2.plugin.baseplayer.aspect.VideoAspectController;
import com.youku.player2.plugin.baseplayer.subtitle.SubtitleController;
import com.youku.player2.plugin.baseplayer.subtitle.SubtitlePresenter;
import com.youku.player2.plugin.changequality.SmoothQualityService;
import com.youku.player2.view.VideoSurfaceLayout;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.PlayerTrack;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.NetCacheSource;

import java.util.HashMap;
import java.util.Map;

public class BasePlayerPlugin extends AbsPlugin {

    /**
     * A placeholder built on an empty source, so the video-info request never answers null before
     * the first notifyVideoInfoReady.
     */
    private VideoUrlInfo videoUrlInfo = new VideoUrlInfo(new StreamSelector(new MediaSource("")));
    /**
     * Package-visible so AudioFocusListener can pause and resume it.
     */
    NativeConfig player;
    private VideoSurfaceLayout videoView;
    private VideoViewHolder holder;
    private VideoAspectController aspectController;

    private AudioFocusHelper audioFocusHelper;

    /**
     * True between a successful focus request and its release; while true, further requests are
     * skipped.
     */
    private boolean started;

    /**
     * Set only when a transient focus loss paused playback; AudioFocusListener resumes on gain
     * only while it is true.
     */
    boolean pausedByFocus = false;

    public BasePlayerPlugin(PlayerContext playerContext, PluginConfig config) {
        super(playerContext, config);
        // The holder must exist before initPlayer, which takes its video view. Registration comes
        // last, so no handler runs before the player and view are set.
        holder = new VideoViewHolder(playerContext.getContext(), playerContext.getLayerManager(), mLayerId);
        initPlayer();
        playerContext.getEventBus().register(this);
    }

    @Override
    public boolean isAttached() {
        // Counts as attached once the holder's video view has been placed in a parent.
        return mHolderView.getParent() != null;
    }

    private void initPlayer() {
        videoView = holder.getVideoView();
        mHolderView = holder.getVideoView();
        // The view creates the player from the context's player config.
        player = videoView.createPlayer(mPlayerContext.getPlayerConfig(), mPlayerContext.getContext());
        player.setListener(new PlayerEventListener(this));

        if (videoView != null && player != null) {
            // The player and its listeners are registered with the context only when both the view
            // and the player exist.
            mPlayerContext.setNativeConfig(player);
            player.setListener(mPlayerContext.getActivityListener());
            player.setActivityListener(mPlayerContext.getActivityListener());
            new PlayerTrack(mPlayerContext.getActivity(), player);
            player.setPlayTimeTrack(new PlayTimeTrack());

            // Posted sticky so subscribers that register later still receive the player and the
            // view.
            Event initPlayerEvent = new Event("kubus://player/notification/init_player");
            initPlayerEvent.data = player;
            mPlayerContext.getEventBus().postSticky(initPlayerEvent);

            Event initViewEvent = new Event("kubus://player/notification/init_player_view");
            initViewEvent.data = videoView;
            mPlayerContext.getEventBus().postSticky(initViewEvent);

            aspectController = new VideoAspectController(mPlayerContext, videoView.getVideoView());

            SmoothQualityService smoothQualityService = new SmoothQualityService(mPlayerContext);
            // Exposes a SmoothQualityService to other plugins under the key
            // "video_quality_manager".
            mPlayerContext.setService("video_quality_manager", smoothQualityService);
            mPlayerContext.setContentView(videoView.getVideoView());
        }
        NetCacheSource.getInstance();
    }

    @Subscribe(eventType = "kubus://player/request/getyouku_video_info", threadMode = ThreadMode.POSTING, priority = 1)
    public void onGetYoukuVideoInfo(Event event) {
        // Answers with the current VideoUrlInfo, which is the placeholder until video info is
        // ready.
        mPlayerContext.getEventBus().response(event, videoUrlInfo);
    }

    final void notifyVideoInfoReady(StreamSelector streamSelector) {
        // Replacing the field leaves earlier holders with the old object; the success event
        // carries the new one under "video_url_info".
        videoUrlInfo = new VideoUrlInfo(streamSelector);

        Event event = new Event("kubus://player/notification/on_get_youku_video_info_success");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("video_url_info", videoUrlInfo);
        event.data = data;
        getPlayerContext().getEventBus().post(event);
    }

    @Subscribe(eventType = {"kubus://player/notification/notify_change_video_cut_mode"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onCutModeChange(Event event) {
        Map<String, Object> map = (Map<String, Object>) event.data;
        // Expects the event data to be a map holding an Integer under "value".
        int value = (int) map.get("value");
        aspectController.setViewCutMode(value);
    }

    @Subscribe(eventType = {"kubus://player/request/real_video_view_width"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void requestRealVideoViewWidth(Event event) {
        // Reports the view's current width in pixels, which is 0 before the first layout; the
        // height request below works the same way.
        mPlayerContext.getEventBus().response(event, videoView.getVideoView().getWidth());
    }

    @Subscribe(eventType = {"kubus://player/request/real_video_view_height"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void requestRealVideoViewHeight(Event event) {
        mPlayerContext.getEventBus().response(event, videoView.getVideoView().getHeight());
    }

    @Subscribe(eventType = {"kubus://player/notification/on_real_video_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onRealVideoStart(Event event) {
        holder.hideCover();
    }

    @Subscribe(eventType = {"kubus://player/notification/on_new_request"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onNewRequest(Event event) {
        // Each new request covers the video with the black view until the real video or an ad
        // starts.
        holder.showCover();
    }

    @Subscribe(eventType = {"kubus://player/notification/on_mid_ad_play_start",
            "kubus://player/notification/on_after_ad_play_start",
            "kubus://player/notification/on_ad_play_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onMidAdStart(Event event) {
        holder.hideCover();
    }

    @Subscribe(eventType = "kubus://gesture/notification/on_gesture_double_tap", threadMode = ThreadMode.POSTING, priority = 1)
    public void onGestureDoubleTap(Event event) {
        // lock
        if (ModeManager.isLockScreen(mPlayerContext)) {
            return;
        }
        // The gesture is also ignored in DLNA mode, as in lock screen.
        if (ModeManager.isDlna(mPlayerContext)) {
            return;
        }

        // A double tap toggles between play and pause.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    @Subscribe(eventType = {"kubus://player/notification/on_seek_changed",}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onSeekChanged(Event event) {
        getPlayerContext().getEventBus().post(new Event("kubus://player/request/show_control_continue"));
    }

    @Subscribe(eventType = {"kubus://player/notification/on_seek_stop"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onSeekStop(Event event) {
        Map<String, Object> data = (Map<String, Object>) event.data;
        final Integer progress = (Integer) data.get("progress");
        // Seeks to the reported progress only when the player reports a seek target; otherwise the
        // stop is ignored.
        if (player.getSeekTarget() != null) {
            player.seekTo(progress);
        }
    }

    @Subscribe(eventType = {"kubus://player/notification/on_player_preparing",
            "kubus://player/notification/on_player_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreparing(Event event) {
        // Both preparing and start arrive here; the started flag turns the second call into a
        // no-op within one playback.
        requestAudioFocus();
    }

    @Subscribe(eventType = {"kubus://activity/notification/on_activity_destroy"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onActivityDestroy(Event event) {
        player.destroy();
    }

    @Subscribe(eventType = "kubus://player/notification/on_player_release", threadMode = ThreadMode.POSTING, priority = 1)
    public void onRelease(Event event) {
        // Releasing focus resets started, so the next prepare can request focus again. The
        // subtitle controller is dropped so the next update builds a fresh one.
        releaseAudioFocus();
        if (subtitleController != null) {
            subtitleController.release();
            subtitleController = null;
        }
    }

    private SubtitleController subtitleController;

    @Subscribe(eventType = "kubus://player/notification/on_subtitle_update", threadMode = ThreadMode.POSTING, priority = 1)
    public void onSubtitleUpdate(Event event) {
        // Created lazily on the first subtitle and attached inside the holder's container,
        // alongside the video view.
        if (subtitleController == null) {
            subtitleController = new SubtitlePresenter(mContext, mPlayerContext);
            subtitleController.attachTo(holder.getContainer());
        }
        subtitleController.setVisible(true);
        // The event data must be an AssSubtitle.
        AssSubtitle subtitle = (AssSubtitle) event.data;
        subtitleController.show(subtitle);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_screen_mode_changed"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onScreenModeChange(Event event) {
        // Screen mode 1 switches subtitles to full-screen layout, while 0 and 2 switch it off.
        // Other values or a null mode change nothing, and with no controller yet the event is
        // ignored.
        if (subtitleController != null) {
            Integer screenMode = (Integer) event.data;
            if (screenMode == null) {
                return;
            }
            switch (screenMode) {
                case 0:
                case 2:
                    subtitleController.setFullScreen(false);
                    break;
                case 1:
                    subtitleController.setFullScreen(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestAudioFocus() {
        // Skips the request when focus is already held or the player's current state is inactive.
        if (started || (player.getCurrentState() != null && player.getCurrentState().inactive)) {
            return;
        }

        if (audioFocusHelper == null) {
            audioFocusHelper = new AudioFocusHelper(new AudioFocusListener(this));
        }
        // Without a context nothing is requested and started stays false, so a later event
        // retries.
        if (mContext != null) {
            audioFocusHelper.request(mContext);
            started = true;
            pausedByFocus = false;
        }
    }

    /**
     * Sent on any focus loss while playing, before the player itself is paused.
     */
    final void pauseAdvertisement() {
        mPlayerContext.getEventBus().
                post(new Event("kubus://advertisement/request/pause_no_ad"));
    }

    public void releaseAudioFocus() {
        // The helper is discarded after release, so the next request builds a new one with a fresh
        // listener.
        if (audioFocusHelper != null && mContext != null) {
            audioFocusHelper.release(mContext);
            started = false;
            audioFocusHelper = null;
        }
    }

    final void requestResumePlay() {
        // Asks, with value true, for play to be resumed; sent on a transient focus loss before the
        // player pauses.
        Event eventAdResume = new Event("kubus://player/request/request_player_resume_play_change");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("value", true);
        eventAdResume.data = map;
        mPlayerContext.getEventBus().post(eventAdResume);
    }

}
