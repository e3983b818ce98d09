package com.youku.oneplayer;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.youku.kubus.Event;
import com.youku.kubus.EventBus;
import com.youku.oneplayer.api.ActivityCallback;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.PlayerCallback;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.PlayStatusListener;
import com.youku.playerservice.PlayEventListener;
import com.youku.playerservice.task.DelayedTask;
import com.youku.uplayer.AssSubtitle;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards player and activity callbacks to the kubus event bus as events.
 */
public class PlayerEventPublisher implements ActivityCallback, PlayerCallback, PlayStatusListener,
        PlayEventListener {

    /**
     * Destination of every event; assigned once in the constructor and never null-checked, so a
     * null bus makes each publishing callback throw NullPointerException.
     */
    private EventBus eventBus;

    public PlayerEventPublisher(EventBus eventBus) {
        super();
        this.eventBus = eventBus;
    }

    @Override
    public void onPlayerStart() {
        // Payload-less events like this one carry no data, so subscribers can distinguish them
        // only by the name string.
        eventBus.post(new Event("kubus://player/notification/on_player_start"));
    }

    @Override
    public void onPlayerReplay() {
        eventBus.post(new Event("kubus://player/notification/on_player_replay"));
    }

    @Override
    public void onPlayerPause() {
        eventBus.post(new Event("kubus://player/notification/on_player_pause"));
    }

    @Override
    public void onPlayerRelease() {
        eventBus.post(new Event("kubus://player/notification/on_player_release"));
    }

    @Override
    public void onPlayerSeekTo() {
        eventBus.post(new Event("kubus://player/notification/on_player_seek_to"));
    }

    /**
     * Empty body: video index changes reach no subscriber through the bus.
     */
    @Override
    public void onVideoIndexUpdate(int currentIndex, int videoIndex) {
    }

    @Override
    public void onPlayerDestroy() {
        eventBus.post(new Event("kubus://player/notification/on_player_destroy"));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        Event event = new Event("kubus://player/notification/on_buffering_change");
        // The percent is boxed into an Integer map under "percent"; no range check is applied, so
        // whatever the player reports is forwarded as is.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("percent", percent);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Event event = new Event(
                "kubus://player/notification/on_player_completion");
        // Unlike most callbacks, the MediaPlayer itself becomes the data, so subscribers must cast
        // data to MediaPlayer rather than to a Map.
        event.data = mp;
        eventBus.post(event);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Event event = new Event("kubus://player/notification/on_player_error");
        // Both codes go under "what" and "extra"; this overload posts on_player_error, while the
        // five-argument overload below posts the differently named on_error.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("what", what);
        map.put("extra", extra);
        event.data = map;
        eventBus.post(event);
        // Returns true unconditionally, whether or not any subscriber handled the event.
        return true;
    }

    @Override
    public void onError(MediaPlayer mp, int error, int extra, int fromWhere, Object e) {

        Event event = new Event("kubus://player/notification/on_error");
        // The error origin fromWhere is stored under "msg" and the error object under "object", so
        // a subscriber reading "msg" gets an Integer, not text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("object", e);
        map.put("what", error);
        map.put("extra", extra);
        map.put("msg", fromWhere);
        event.data = map;

        eventBus.post(event);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        Event event = new Event("kubus://player/notification/on_player_prepared");
        // An empty map is attached instead of leaving data unset, so subscribers that cast data to
        // Map still get a non-null, empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        Event event = new Event("kubus://player/notification/on_player_seek_complete");
        // Like completion, the raw MediaPlayer is the payload here.
        event.data = mp;
        eventBus.post(event);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        Event event = new Event("kubus://player/notification/on_video_size_change");
        // Dimensions are passed through unchanged, e.g. a 1920x1080 frame yields width=1920 and
        // height=1080.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("width", width);
        map.put("height", height);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onPreparing() {

        Event event = new Event("kubus://player/notification/on_player_preparing");
        eventBus.post(event);
    }

    @Override
    public void onQualityChangeSuccess() {

        Event event = new Event("kubus://player/notification/on_quality_change_success");
        eventBus.post(event);
    }

    @Override
    public void onQualitySmoothChangeFail() {

        Event event = new Event(
                "kubus://player/notification/on_quality_smooth_change_fail");
        eventBus.post(event);
    }

    @Override
    public boolean onStartPlayMidAD(int midAdCount) {

        // Mid-roll ad start and end both store the ad count under "index" and always return false,
        // independent of subscribers.
        Event event = new Event("kubus://player/notification/on_mid_ad_play_start");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", midAdCount);
        event.data = map;
        eventBus.post(event);
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int midAdCount) {

        Event event = new Event("kubus://player/notification/on_mid_ad_play_end");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", midAdCount);
        event.data = map;
        eventBus.post(event);
        return false;
    }

    @Override
    public void onLoadingMidADStart() {

        Event event = new Event(
                "kubus://player/notification/on_mid_ad_loading_start");
        eventBus.post(event);
    }

    @Override
    public void onRealVideoStart() {

        Event event = new Event("kubus://player/notification/on_real_video_start");
        eventBus.post(event);
    }

    @Override
    public void onStartLoading() {

        // This and onLoadingStart post the same on_loading_start name, so subscribers cannot tell
        // which of the two callbacks fired.
        Event event = new Event("kubus://player/notification/on_loading_start");
        eventBus.post(event);
    }

    @Override
    public void onEndLoading(Object extra) {

        // The extra argument is dropped; the event carries no data, and it shares the
        // on_loading_end name with onLoadingEnd.
        Event event = new Event("kubus://player/notification/on_loading_end");
        eventBus.post(event);
    }

    @Override
    public void onCountUpdate(int count) {

        // Ad count updates use the key "count", whereas ad start and end events use "index" for
        // the same kind of number.
        Event event = new Event("kubus://player/notification/on_ad_count_change");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("count", count);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public boolean onStartPlayAD(int count) {

        // Pre-roll ad start and end mirror the mid-roll handlers: the count goes under "index" and
        // false is returned.
        Event event = new Event("kubus://player/notification/on_ad_play_start");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", count);
        event.data = map;
        eventBus.post(event);
        return false;
    }

    @Override
    public boolean onEndPlayAD(int count) {

        Event event = new Event("kubus://player/notification/on_ad_play_end");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", count);
        event.data = map;
        eventBus.post(event);
        return false;
    }

    @Override
    public void onCurrentPositionUpdate(int position, int bufferpercent) {

        Event event = new Event(
                "kubus://player/notification/on_current_position_change");
        // Position goes under "currentPosition" and buffer percentage under "buffer"; the
        // post-roll slice events reuse "currentPosition" for their time argument.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("currentPosition", position);
        map.put("buffer", bufferpercent);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onNewRequest(MediaSource playVideoInfo) {

        Event event = new Event("kubus://player/notification/on_new_request");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("play_video_info", playVideoInfo);
        event.data = map;
        // The only callback that uses postSticky instead of post, so this request event gets the
        // bus's sticky delivery while all others do not.
        eventBus.postSticky(event);

    }

    @Override
    public void onGetVideoInfoSuccess(StreamSelector videoUrlInfo) {

        Event event = new Event("kubus://player/notification/on_get_video_info_success");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("video_url_info", videoUrlInfo);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onGetVideoInfoFailed(DelayedTask goPlayException) {

        Event event = new Event("kubus://player/notification/on_get_video_info_failed");
        // The DelayedTask is stored under "go_play_exception"; subscribers must cast it back to
        // DelayedTask.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("go_play_exception", goPlayException);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onPlayHeartSixtyInterval() {
        // Heartbeat callbacks post bare events; any interval timing lives in the caller.
        Event event = new Event("kubus://player/notification/on_play_heart_sixty_interval");
        eventBus.post(event);
    }

    @Override
    public void onPlayHeartTwentyInterval() {
        Event event = new Event("kubus://player/notification/on_play_heart_twenty_interval");
        eventBus.post(event);
    }

    @Override
    public void onSpeedUpdate(int speed) {

        Event event = new Event("kubus://player/notification/on_player_speed_change");
        // Speed is stored under "count", the same key that ad count events use, so subscribers
        // must rely on the event name to interpret it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("count", speed);
        event.data = map;
        eventBus.post(event);

    }

    /**
     * Empty body: timeouts publish nothing.
     */
    @Override
    public void onTimeOut() {

    }

    @Override
    public void onNotifyChangeVideoQuality() {

        Event event = new Event(
                "kubus://player/notification/on_notify_change_video_quality");
        eventBus.post(event);
    }

    /**
     * This overload has an empty body, unlike the no-argument onStartLoading, which posts
     * on_loading_start.
     */
    @Override
    public void onStartLoading(Object level) {
    }

    @Override
    public void onVideoConnectDelay(int time) {

        Event event = new Event("kubus://player/notification/on_video_connect_delay");
        // Each delay callback here and below wraps its time argument alone under "time".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onAdConnectDelay(int time) {

        Event event = new Event("kubus://player/notification/on_ad_connect_delay");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onVideo302Delay(int time) {
        Event event = new Event("kubus://player/notification/on_video302_delay");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onAd302Delay(int time) {
        Event event = new Event("kubus://player/notification/on_ad302_delay");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        event.data = map;
        eventBus.post(event);
    }

    /**
     * Empty body: the initial flag is not published.
     */
    @Override
    public void onIsInitial(int isInitial) {

    }

    @Override
    public void onDropVideoFrames(int count) {
        Event event = new Event("kubus://player/notification/on_drop_video_frames");
        Map<String, Object> map = new HashMap<String, Object>();
        // The dropped-frame count is stored under "index", not under a frame-count key.
        map.put("index", count);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onVideoRealIpUpdate(int index, int videoRealIp) {
    }

    /**
     * The five callback arguments are renamed into generic keys: info to "what", time to "arg1",
     * index to "arg2", obj to "object", and cdnFormat to "value", the last boxed as a Long rather
     * than an Integer.
     */
    @Override
    public void onInfo(int info, int time, int index, Object obj, long cdnFormat) {
        Event event = new Event("kubus://player/notification/on_player_info");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("what", info);
        data.put("arg1", time);
        data.put("arg2", index);
        data.put("object", obj);
        data.put("value", cdnFormat);
        event.data = data;
        eventBus.post(event);
    }

    /**
     * These notification callbacks through onCpuUsage have empty bodies and publish nothing.
     */
    @Override
    public void onReceivePlayByPreload(String vid) {

    }

    @Override
    public void onVideoCurrentIndexUpdate(int currentIndex) {

    }

    @Override
    public void onCdnSwitch() {

    }

    @Override
    public void onCpuUsage(int cpuUsage) {

    }

    @Override
    public void onChangeQuality(int config, int from, int to) {
        Event event = new Event("kubus://player/notification/on_change_quality");
        // All three quality values are ints, so an Integer map suffices; config appears as
        // "quality_mode".
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("quality_mode", config);
        map.put("from_quality", from);
        map.put("to_quality", to);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onActivityCreate() {
        Event event = new Event("kubus://activity/notification/on_activity_create");
        eventBus.post(event);
    }

    @Override
    public void onActivityPause() {
        Event event = new Event("kubus://activity/notification/on_activity_pause");
        eventBus.post(event);
    }

    @Override
    public void onActivityResume() {
        Event event = new Event("kubus://activity/notification/on_activity_resume");
        eventBus.post(event);
    }

    @Override
    public void onActivityStart() {
        Event event = new Event("kubus://activity/notification/on_activity_start");
        eventBus.post(event);
    }

    @Override
    public void onActivityStop() {
        Event event = new Event("kubus://activity/notification/on_activity_stop");
        eventBus.post(event);
    }

    @Override
    public void onActivityDestroy() {
        Event event = new Event("kubus://activity/notification/on_activity_destroy");
        eventBus.post(event);
    }

    @Override
    public void onLoadingStart() {
        // Shares the on_loading_start name with onStartLoading(), so both callbacks reach the same
        // subscribers.
        Event event = new Event("kubus://player/notification/on_loading_start");
        eventBus.post(event);
    }

    @Override
    public void onLoadingEnd() {
        Event event = new Event("kubus://player/notification/on_loading_end");
        eventBus.post(event);
    }

    @Override
    public boolean onActivityBackPress() {
        Event event = new Event(
                "kubus://activity/notification/on_activity_back_press");
        eventBus.post(event);

        // The result is whatever consumed flag the event carries once post returns: true if a
        // subscriber marked it consumed during delivery, otherwise false.
        return event.isConsumed();
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        Event e = new Event(
                "kubus://activity/notification/on_activity_key_down");
        // The key code and the original KeyEvent are both forwarded, and the method reports
        // consumption the same way back-press does.
        Map<String, Object> map = new HashMap<>();
        map.put("key_code", keyCode);
        map.put("key_event", event);
        e.data = map;
        eventBus.post(e);
        return e.isConsumed();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Event e = new Event("kubus://activity/notification/on_activity_multi_window_mode_changed");
        Map<String, Object> map = new HashMap<>();
        // The boolean is boxed under "value", so subscribers cast it to Boolean.
        map.put("value", isInMultiWindowMode);
        e.data = map;
        eventBus.post(e);
    }

    @Override
    public boolean onStartPlayPostAD(int count) {

        // Post-roll ads use "after_ad" names but follow the pre-roll pattern of "index" plus a
        // constant false return.
        Event event = new Event("kubus://player/notification/on_after_ad_play_start");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", count);
        event.data = map;
        eventBus.post(event);
        return false;

    }

    @Override
    public boolean onEndPlayPostAD(int count) {

        Event event = new Event("kubus://player/notification/on_after_ad_play_end");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", count);
        event.data = map;
        eventBus.post(event);
        return false;

    }

    /**
     * Empty body: completion of the main video is not published here, only the generic
     * onCompletion event above.
     */
    @Override
    public void onRealVideoCompletion() {

    }

    @Override
    public void onVideoSliceStart(int index, int time) {
        Event event = new Event("kubus://player/notification/on_video_slice_start");
        Map<String, Object> map = new HashMap<String, Object>();
        // Slice start and end carry the slice index and its time under "currentPosition".
        map.put("index", index);
        map.put("currentPosition", time);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onVideoSliceEnd(int index, int time) {
        Event event = new Event("kubus://player/notification/on_video_slice_end");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", index);
        map.put("currentPosition", time);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onScreenShotFinished() {
        Event event = new Event("kubus://player/notification/on_screenshot_finished");
        eventBus.post(event);
    }

    @Override
    public void onScreenShotProgress(int progress) {
        Event event = new Event("kubus://player/notification/on_screenshot_progress_update");
        // Progress is forwarded as reported, without clamping to any range.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("progress", progress);
        event.data = map;
        eventBus.post(event);
    }

    @Override
    public void onScreenShotError(int responseCode) {
        Event event = new Event("kubus://player/notification/on_screenshot_error");
        Map<String, Object> map = new HashMap<String, Object>();
        // The response code goes under "what", matching the key the error events use.
        map.put("what", responseCode);
        event.data = map;
        eventBus.post(event);
    }

    /**
     * Preview callbacks have empty bodies and publish nothing.
     */
    @Override
    public void onPreviewChange(Object piece) {

    }

    @Override
    public void onPreviewEnd() {

    }

    @Override
    public void onSubtitleUpdate(AssSubtitle ass) {
        Event event = new Event("kubus://player/notification/on_subtitle_update");
        // The AssSubtitle object is the data itself, not wrapped in a map.
        event.data = ass;
        eventBus.post(event);
    }

    /**
     * The combine callbacks below, including progress and error, have empty bodies and post
     * nothing.
     */
    @Override
    public void onCombineVideoFinish() {

    }

    @Override
    public void onCombineProgress(int currentBytes) {

    }

    @Override
    public void onCombineError(int what) {

    }
}
