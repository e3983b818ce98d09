/*
 * Turns player event-bus notifications into overridable hook methods, and posts seek events for
 * seeks started from the UI. The shared seeking flag is set when a seek starts, either from a
 * gesture seek-start notification or from beginSeek. It is cleared when that seek stops. While it
 * is set, position and buffering notifications are dropped, so playback progress cannot overwrite
 * the seek in progress. Subclasses override the empty hooks to react, and the seek-start and
 * seek-stop hooks keep the flag only if overrides call super.
 */
package com.youku.player2.plugin.bottombar;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.player2.plugin.gesture.SeekController;
import com.youku.playerservice.MediaSource;

import java.util.Map;

public class BasePlayerPlugin extends AbsPlugin {

    /**
     * True between a seek start and its stop; onCurrentPositionUpdate and onBufferingChange return
     * early while it holds.
     */
    protected boolean seeking;

    /**
     * Registration on the event bus is left to subclasses, as BottomBarPlugin does in its
     * constructor, so the Subscribe methods here only fire once a subclass registers.
     */
    public BasePlayerPlugin(PlayerContext context, PluginConfig config) {
        super(context, config);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_player_error"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onError(Event event) {
        // The error payload is a map carrying integer "what" and "extra" codes from the player.
        Map<String, Object> data = (Map<String, Object>) event.data;
        Integer what = (Integer) data.get("what");
        Integer extra = (Integer) data.get("extra");
    }

    @Subscribe(eventType = {"kubus://player/notification/on_new_request"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onNewRequest(Event event) {
        Map<String, Object> data = (Map<String, Object>) event.data;
        // The media source arrives under the play_video_info key and is handed on unchanged to the
        // onPlayRequest hook.
        MediaSource mediaSource = (MediaSource) data.get("play_video_info");
        onPlayRequest(mediaSource);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_real_video_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onRealVideoStart(Event event) {
        onVideoRealStart();
    }

    @Subscribe(eventType = {"kubus://player/notification/on_player_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onStart(Event event) {
        onStarted();
    }

    @Subscribe(eventType = {"kubus://player/notification/on_player_pause"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onPause(Event event) {
        onPaused();
    }

    /**
     * seek变化
     */
    @Subscribe(eventType = {"kubus://player/notification/on_seek_changed"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onSeekChanged(Event event) {
        // The seeks this class posts itself pass false as SeekController's last argument; only
        // events whose is_gesture value is true reach the gesture hooks.
        Map<String, Object> values = (Map<String, Object>) event.data;
        Integer progress = (Integer) values.get("progress");
        Boolean isGesture = (Boolean) values.get("is_gesture");
        if (isGesture) {
            gestureSeek(progress);
        }
    }

    @Subscribe(eventType = {"kubus://player/notification/on_seek_stop"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onSeekStop(Event event) {
        Map<String, Object> values = (Map<String, Object>) event.data;
        Integer progress = (Integer) values.get("progress");
        Boolean isGesture = (Boolean) values.get("is_gesture");
        if (isGesture) {
            endGestureSeek(progress);
        }
    }

    /**
     * A gesture seek start goes to beginGestureSeek, which raises the seeking flag so later
     * position and buffer updates are skipped until the matching stop.
     */
    @Subscribe(eventType = {"kubus://player/notification/on_seek_start"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onSeekStart(Event event) {
        Map<String, Object> values = (Map<String, Object>) event.data;
        Integer progress = (Integer) values.get("progress");
        Boolean isGesture = (Boolean) values.get("is_gesture");
        if (isGesture) {
            beginGestureSeek(progress);
        }
    }


    @Subscribe(eventType = {"kubus://player/notification/on_current_position_change"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onCurrentPositionUpdate(Event event) {
        // Dropping playback positions during a seek keeps the bar on the seek target instead of
        // jumping back to the playing position.
        if (seeking) {
            return;
        }
        Map<String, Object> values = (Map<String, Object>) event.data;
        if (values != null) {
            // The position is passed as received; BottomBarView treats it as milliseconds,
            // dividing by 1000 for the seek bar.
            int position = (Integer) values.get("currentPosition");
            int buffer = (Integer) values.get("buffer");
            updatePosition(position);

        }
    }

    @Subscribe(eventType = {"kubus://player/notification/on_buffering_change"}, threadMode = ThreadMode.POSTING, priority = 1)
    public void onBufferingChange(Event event) {
        if (seeking) {
            return;
        }
        Map<String, Object> values = (Map<String, Object>) event.data;
        if (values != null) {
            // The percent is expected as 0 to 100; BottomBarView scales it against the seek bar
            // maximum.
            int percent = (Integer) values.get("percent");
            updateBuffer(percent);
        }
    }

    public void updateBuffer(int percent) {

    }

    protected void updatePosition(int position) {

    }

    /**
     * Clears the flag that beginGestureSeek set; an override that skips super leaves position
     * updates blocked.
     */
    protected void endGestureSeek(int progress) {
        seeking = false;
    }

    protected void gestureSeek(int progress) {

    }

    /**
     * Raises the flag so onCurrentPositionUpdate and onBufferingChange ignore events until
     * endGestureSeek or finishSeek.
     */
    protected void beginGestureSeek(int progress) {
        seeking = true;
    }

    protected void onPlayRequest(MediaSource mediaSource) {

    }

    protected void onVideoRealStart() {

    }

    protected void onStarted() {

    }

    protected void onPaused() {

    }

    public void togglePlay() {
    }

    /**
     * Posts a seek-changed event during a drag without touching the seeking flag.
     */
    public void previewSeek(int position) {
        SeekController.postSeekChanged(getPlayerContext().getEventBus(), position, false);
    }

    /**
     * The stop event is posted first and the flag cleared afterwards, so position updates resume
     * only after the stop is sent.
     */
    public void finishSeek(int position) {
        SeekController.postSeekStop(getPlayerContext().getEventBus(), position, false);
        seeking = false;
    }

    /**
     * The flag is raised before the start event is posted, so position updates that arrive while
     * the start is handled are already suppressed.
     */
    public void beginSeek(int position) {
        seeking = true;
        SeekController.postSeekStart(getPlayerContext().getEventBus(), position, false);
    }
}
