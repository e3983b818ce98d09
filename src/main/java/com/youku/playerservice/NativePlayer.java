package com.youku.playerservice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;

import com.ut.device.UTDevice;
import com.youku.logging.core.ConfigNamespace;
import com.youku.logging.core.ConfigProxy;
import com.youku.logging.core.PlayerLog;
import com.youku.nativeplayer.NativePlayerConfig;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.playerservice.retry.DelayedTask;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.StatisticsSession;
import com.youku.playerservice.statistics.vpm.VpmStatistics;
import com.youku.playerservice.util.ActionLog;
import com.youku.playerservice.util.DeviceUtils;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnScreenShotFinishListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 播放控制器
 */
public class NativePlayer implements NativeConfig, PlayStatusListener, PlayEventListener {

    public static String TAG = NativePlayer.class.getSimpleName();

    /**
     * Receives the event fan-out in list order; addPlayEventListenerFirst puts a listener at the
     * head. Every dispatch loop is a for-each over this ArrayList, so a listener that adds or
     * removes listeners from inside a callback makes the iterator throw
     * ConcurrentModificationException.
     */
    List<PlayEventListener> playEventListeners = new ArrayList<PlayEventListener>();
    /**
     * Receives status callbacks such as connect delays, CDN switches and info events. Adding
     * performs no null or duplicate check, so the same listener added twice is called twice.
     */
    List<PlayStatusListener> playStatusListeners = new ArrayList<PlayStatusListener>();
    /**
     * Optional factory that createPlaySource tries first; when it is null or returns null, a
     * DefaultPlaySource is built instead.
     */
    protected PlaySourceFactory playSourceFactory;
    /**
     * Bound to the main looper. The only use here is in destroy, which drops every pending
     * callback and message.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerConfig config;
    /**
     * Source of the current non-preloaded request. Both stop() and startPlayback stop it, so a new
     * request never leaves the old source running.
     */
    protected PlaySource playSource;
    /**
     * Runs ahead of PlayVideoTask in runPlayTasks.
     */
    private List<Task<Integer>> preloadTasks = new ArrayList<Task<Integer>>();
    /**
     * Runs ahead of PrepareSourceTask each time a non-preloaded, non-cached request starts.
     */
    private List<Task<MediaSource>> playVideoTasks = new ArrayList<Task<MediaSource>>();
    /**
     * Runs ahead of NetworkErrorTask in the five-argument onError.
     */
    private List<Task<ErrorInfo>> networkErrorTasks = new ArrayList<Task<ErrorInfo>>();

    /**
     * Created once in the constructor and wired to this instance by registerListeners; every
     * playback command ends up here.
     */
    BaseMediaPlayer mediaPlayer;
    private Context context;
    /**
     * Request of the current playback, set by startPlayback. onVideoInfoReady reads its source
     * type, so it must be set before stream data arrives.
     */
    protected MediaSource playVideoInfo;
    /**
     * Stream selector for the current playback. It is set from preloaded data in startPlayback,
     * from a DelayedTask in onPlayRetry or in onVideoInfoReady. onCurrentPositionUpdate,
     * onRealVideoStart, onQualityChangeSuccess, onVideoSizeChanged, completePlayback and replay
     * dereference it without a null check, so they rely on one of those paths having run.
     */
    StreamSelector videoData;
    /**
     * Built in the constructor around this instance; setTrackEnabled goes straight to it.
     */
    private VideoQualitySwitcher trackController;
    /**
     * 0.0 means no speed has been applied yet. setPlaySpeed skips a first request of 1.0, and
     * onQualityChangeSuccess reapplies any nonzero value after a quality switch.
     */
    private double playSpeed;
    /**
     * While true, position updates are dropped. stop, release, onRealVideoStart and onSeekComplete
     * clear it, and stop and release read it in state 8 to choose restoreMode.
     */
    boolean seeking;
    // 状态码: 1 设置数据, 2 播放信息就绪, 3 重试, 5 贴片广告, 6 正片开始, 7 中插广告, 9 暂停, 10 已释放, 11 已停止
    int playState = 0;
    /**
     * Follows playState on the lasting transitions (1, 3, 6, 9, 10, 11) but not on 2, 5 or 7.
     * onEndLoading copies it back into playState. For example, after startPlayback (both 1) and
     * onStartPlayAD (playState 5), a later onEndLoading sets playState back to 1.
     */
    int resumeState = 0;
    /**
     * Reset to false by startPlayback and set to true by onRealVideoStart for the current
     * playback.
     */
    private boolean realVideoStarted;
    /**
     * Filled by addVideoInfoReadyTask and run ahead of VideoInfoReadyTask on every
     * onVideoInfoReady. Tasks are never removed, so each one applies to all later playbacks.
     */
    private List<Task<Void>> videoInfoReadyTasks = new ArrayList<>();
    /**
     * Run ahead of SeekTask on every seek, with the target position as the chain's starting value.
     */
    private List<Task<Integer>> seekTasks = new ArrayList<Task<Integer>>();
    /**
     * Run ahead of ErrorTask in the three-argument onError, after the player has been stopped.
     */
    private List<Task<ErrorInfo>> errorTasks = new ArrayList<Task<ErrorInfo>>();
    /**
     * Filled by addPreparedTask and run ahead of PreparedTask by notifyPrepared and replay.
     */
    private List<Task<Void>> preparedTasks = new ArrayList<>();
    /**
     * Shared by onStartLoading and onNoTrackStartLoading; only the final task differs between
     * them.
     */
    private List<Task<Void>> loadingStartTasks = new ArrayList<>();
    private List<String> pendingPlayKeys = null;
    /**
     * Optional; every use in this class checks it for null first. setStatisticsReporter also
     * passes it to mediaPlayer, and createPlaySource passes whatever value it holds at that moment
     * to DefaultPlaySource.
     */
    PlayTimeTrack statisticsReporter;
    private List<Task<Void>> completionTasks = new ArrayList<Task<Void>>();
    /**
     * Target of the screenshot and preview callbacks; each forward checks it for null, so those
     * events are dropped while it is unset.
     */
    private OnScreenShotFinishListener screenShotListener;
    /**
     * Target of the combine callbacks, which likewise do nothing while it is null.
     */
    private OnCombineVideoListener combineListener;
    /**
     * 0 at first. stop and release set it only in state 8: 1 if a seek was in progress, otherwise
     * 2. This class never resets it to 0, so getRestoreMode reports the value from the last stop
     * or release that happened in state 8.
     */
    public int restoreMode = 0;

    /**
     * Report values keyed by numeric id, filled by fillReportParams and handed to mediaPlayer.
     * ConcurrentHashMap throws on null values, so every put must supply a non-null string.
     */
    private Map<Integer, String> reportParams = new ConcurrentHashMap<Integer, String>();
    private Map<String, Object> extraParams = new HashMap<String, Object>();

    /**
     * Wiring order matters: the config reaches the media player before native init, and
     * registerListeners runs before the switcher is built around this instance, so every callback
     * source is attached before any command is issued.
     */
    public NativePlayer(Context context, PlayerConfig config) {
        this.context = context;
        this.config = config;
        mediaPlayer = new BaseMediaPlayer();
        mediaPlayer.setConfig(config);
        // Native init runs for every instance, with the library path taken from the config.
        NativePlayerConfig.init("YoukuNativePlayer", config.getLibPath(), context);
        registerListeners();
        mediaPlayer.setPlaylistGenerator(new M3u8Generator());
        mediaPlayer.setNativeCore(config.isNativeCore());
        trackController = new VideoQualitySwitcher(this);
    }

    /**
     * Routes the media player's callbacks into this class's overrides, which update state and fan
     * out. MediaPlayerAdapter and PlayerCallbackAdapter are both built around this instance, so
     * their calls land here as well.
     */
    private void registerListeners() {
        mediaPlayer.setNativeConfig(this);

        mediaPlayer.setPlayStatusListener(this);
        mediaPlayer.setPlayEventListener(this);

        mediaPlayer.setPrepareListener(this);
        mediaPlayer.setCompletionListener(this);
        mediaPlayer.setSeekListener(this);
        mediaPlayer.setNetworkErrorListener(this);
        mediaPlayer.setVideoSizeListener(this);

        mediaPlayer.setInfoListener(this);
        mediaPlayer.setBufferingListener(this);
        mediaPlayer.setSubtitleListener(this);

        mediaPlayer.setScreenShotListener(this);
        mediaPlayer.setCombineListener(this);

        mediaPlayer.setErrorListener(this);
        mediaPlayer.setLoadingListener(this);
        mediaPlayer.setSizeListener(this);

        mediaPlayer.setMediaPlayerAdapter(new MediaPlayerAdapter(this));
        mediaPlayer.setStatusListener(this);
        mediaPlayer.setSeekCompleteListener(this);
        mediaPlayer.setVideoFrameListener(this);
        mediaPlayer.setPlayerCallback(new PlayerCallbackAdapter(this));
        mediaPlayer.setDelayListener(this);
        mediaPlayer.setAdListener(this);
        mediaPlayer.setQualityListener(this);
        mediaPlayer.setSliceListener(this);
        mediaPlayer.setPreviewListener(this);
        mediaPlayer.setShotListener(this);
        mediaPlayer.setCdnListener(this);
        mediaPlayer.setIpListener(this);
        mediaPlayer.setQualityListener(this);
        mediaPlayer.setBitrateListener(this);
        mediaPlayer.setTimeoutListener(this);
        mediaPlayer.setRealVideoListener(this);
        mediaPlayer.setSpeedListener(this);
        mediaPlayer.setNoTrackListener(this);
        mediaPlayer.setRetryListener(this);
        mediaPlayer.setPlayerListener(this);
    }

    /**
     * 发起请求资源并播放视频
     */
    @Override
    public void playVideo(final MediaSource playVideoInfo) {
        // Rejects a null request or an empty URL before any state changes, so an invalid call
        // leaves the current playback untouched.
        if (playVideoInfo == null || TextUtils.isEmpty(playVideoInfo.url)) {
            throw new IllegalArgumentException("Invalid playVideoInfo");
        }

        // Stopping first moves an active player to state 11 and records restoreMode before
        // startPlayback overwrites playState with 1.
        stop();
        startPlayback(playVideoInfo);
    }

    /**
     * Callable by subclasses without the URL check and the stop() that playVideo performs. It
     * splits into a preloaded path, which builds the selector locally, and a request path through
     * a PlaySource.
     */
    protected void startPlayback(MediaSource playVideoInfo) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "playVideo:" + playVideoInfo.url);
        ActionLog.debug("playVideo:" + playVideoInfo.url);
        // Each playback gets a fresh trace and statistics session before any step is recorded.
        PlayFlowTrace.startTrace();
        StatisticsSession.init();
        // Both state fields start at 1 so a later onEndLoading cannot restore a state left over
        // from the previous playback.
        playState = 1;
        resumeState = 1;
        realVideoStarted = false;
        this.playVideoInfo = playVideoInfo;
        // Stops the previous source even when the caller skipped stop().
        if (playSource != null) {
            playSource.stop();
        }

        PlayFlowTrace.recordStep("ADControlRelease");

        // Listeners learn of the new request before any stream data exists.
        for (PlayEventListener playEventListener : playEventListeners) {
            playEventListener.onVideoInfoUpdate(playVideoInfo);
        }
        PlayFlowTrace.recordStep("VideoInfoGettingDone");

        // A preloaded request already carries its stream data, so no request is made and the
        // selector is built here.
        if (playVideoInfo.isPreloaded()) {
            playVideoInfo.getExtras().putString("preloadInfo", "playDirectly");
            PlayerLog.debug("LogTag.TAG_PLAYER", "StartPlayTrack ups预缓存起播");
            // A full video object is preferred; show info with pay and trial data is the second
            // choice. Only the video case copies seek position, start time and DRM key.
            if (playVideoInfo.getVideo() != null) {
                videoData = new StreamSelector(playVideoInfo.getVideo());
                videoData.syncState.seekPosition = playVideoInfo.getPlayPosition();
                videoData.syncState.startTime = playVideoInfo.getStartTime();
                videoData.setQualityIndex(playVideoInfo.getQualityIndex());
                videoData.setDrmKey(playVideoInfo.getUrl());
            } else if (playVideoInfo.getShowInfo() != null) {
                videoData = new StreamSelector(playVideoInfo.getShowInfo(), playVideoInfo.getPayInfo(), playVideoInfo.getTrialInfo());
                videoData.setQualityIndex(playVideoInfo.getQualityIndex());
            }
            // A negative start position leaves the head duration as the selector set it; 0 or more
            // overrides it.
            if (playVideoInfo.getStartPosition() >= 0) {
                videoData.setHeadDuration(playVideoInfo.getStartPosition());
            }
            videoData.setSettings(playVideoInfo);
            videoData.setTitle(playVideoInfo.getTitle());
            videoData.setEncodeId(playVideoInfo.getEncodeId());
            videoData.setShowId(playVideoInfo.getShowId());
            // Play mode 4 is the only value that marks the stream as pay-required here.
            videoData.setPayRequired(playVideoInfo.getPlayMode() == 4);

            videoData.setVrPanorama(playVideoInfo.vrFlag);

            // Start and end of the request time are recorded back to back because this path makes
            // no request.
            if (statisticsReporter != null) {
                statisticsReporter.startReqUpsTime();
                statisticsReporter.endReqUpsTime();
            }
            // Low-end devices and forced downloads go straight to onVideoInfoReady. Otherwise a
            // DelayedTask with a delay of 400 goes through onPlayRetry, which sets state 3 and
            // leaves the start to the listeners.
            if (DeviceUtils.isLowEnd(context) || playVideoInfo.forceDownload) {
                onVideoInfoReady(videoData);
            } else {
                DelayedTask task = new DelayedTask(videoData);
                task.setDelay(400);
                onPlayRetry(task);
            }
        } else {
            // The request path: hook, source creation, optional ad break, optional cache, then the
            // prepare chain.
            prepareRequest(playVideoInfo);
            playSource = createPlaySource(playVideoInfo);
            // Returning here leaves playSource assigned, so a later stop() can still stop it.
            if (doAdBreakCheck(playVideoInfo)) {
                return;
            }
            PlayFlowTrace.recordStep("startRequest");
            // The cache is skipped for forced downloads; when it reports a hit, the prepare chain
            // is not run and the statistics call below is skipped.
            if (!playVideoInfo.isForceDownload() && tryPlayFromCache(playVideoInfo)) {
                PlayerLog.debug("LogTag.TAG_PLAYER", " UseGoPlayCacheManager");
                return;
            }
            if (statisticsReporter != null) {
                statisticsReporter.onRequestVideo();
            }
            runPrepareSourceTask(playSource, playVideoInfo);
            PlayerLog.debug("LogTag.TAG_PLAYER", " Un---UseGoPlayCacheManager");
        }
    }

    //运行 PrepareSourceTask
    protected void runPrepareSourceTask(PlaySource playSource, MediaSource playVideoInfo) {
        // A copy is used so that appending PrepareSourceTask never grows playVideoTasks across
        // playbacks. The request is the chain's starting value.
        List<Task<MediaSource>> tasks = new ArrayList<Task<MediaSource>>(playVideoTasks);
        tasks.add(new PrepareSourceTask(this, playSource, playVideoInfo));
        new TaskChain<MediaSource>(tasks, 0, playVideoInfo).run();
    }

    /**
     * Always returns a source: the factory's result when it is non-null, otherwise a
     * DefaultPlaySource built with the current statistics reporter.
     */
    protected PlaySource createPlaySource(MediaSource playVideoInfo) {
        if (playSourceFactory != null) {
            PlaySource playSource = playSourceFactory.createPlaySource(playVideoInfo);
            if (playSource != null) {
                return playSource;
            }
        }
        return new DefaultPlaySource(context, config, statisticsReporter);
    }


    /**
     * Empty hook that runs before the play source is created, for subclasses to adjust the
     * request.
     */
    protected void prepareRequest(MediaSource playVideoInfo) {

    }

    /**
     * Returning false sends every non-forced request into the prepare chain. An override that
     * returns true must start playback itself, because startPlayback returns at once.
     */
    protected boolean tryPlayFromCache(MediaSource playVideoInfo) {
        return false;
    }

    @Override
    public void notifyPrepared() {
        // The same entry point serves outside callers and replay.
        runPreparedTasks();
    }

    private void runPreparedTasks() {
        // The registered prepared tasks come first and PreparedTask last; the chain starts at
        // index 0 with no starting value.
        ArrayList<Task<Void>> list = new ArrayList<Task<Void>>(preparedTasks);
        list.add(new PreparedTask(this));
        new TaskChain(list, 0).run();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        // Delegates so the state rules stay in one private method.
        doPause();
    }

    private void doPause() {
        PlayerLog.debug(LogTag.TAG_PLAYER, "pause");
        ActionLog.debug("pause");
        // Before the player is active (0 to 3) and after stop or release (10, 11), pause is only
        // logged. State 4 releases the player instead of pausing it.
        if (playState == 10 || playState == 11 || playState == 0 || playState == 1 || playState == 3 || playState == 2) {
            PlayerLog.error(LogTag.TAG_PLAYER, "pause in wrong state, mCurrentState=" + playState);
        } else if (playState == 4) {
            release();
        } else {
            // The remaining states (5 to 9) all become 9, and listeners hear onPlayPause before
            // the player actually pauses. For example, a call in state 6 moves both fields to 9.
            playState = 9;
            resumeState = 9;
            onPlayPause();
            mediaPlayer.pause();
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        PlayerLog.debug(LogTag.TAG_PLAYER, "stop");
        ActionLog.debug("stop");
        // The source is stopped in every state, including those in which the player below is left
        // alone.
        if (playSource != null) {
            playSource.stop();
        }
        // 记录停止时是否正在 seek
        if (playState == 8) {
            // Only state 8 records a restore mode.
            if (seeking) {
                restoreMode = 1;
            } else {
                restoreMode = 2;
            }
        }

        // Cleared in every state so position updates are not dropped after a stop.
        seeking = false;
        // States 0 to 3, 10 and 11 skip the player entirely. State 4 and states 5 to 9 fall
        // through to a real stop.
        if (playState == 11 || playState == 10 || playState == 0 || playState == 2 || playState == 1 || playState == 3) {
            // 这个状态下，不调用底层
        } else {
            // Listeners are told before the player stops, while position and state still describe
            // the running playback.
            onPlayStopping();
            // Both branches set state 11 and stop the player; only when the player reports state 0
            // outside ad states 5 and 7 is the volume also reset to 1 afterwards.
            if (mediaPlayer.getState() == 0
                    && playState != 7
                    && playState != 5) {
                playState = 11;
                resumeState = 11;
                mediaPlayer.stop();
                PlayerLog.debug(TAG, "正片播放时为静音状态，stop操作要恢复不静音");
                mediaPlayer.setVolume(1);
            } else {
                playState = 11;
                resumeState = 11;
                mediaPlayer.stop();
            }
        }

    }

    /**
     * 释放播放器
     */
    @Override
    public void release() {
        // Delegates to the private method that holds the state rules.
        doRelease();
    }

    private void doRelease() {
        PlayerLog.debug(LogTag.TAG_PLAYER, "release");
        ActionLog.debug("release");
        if (playState == 8) {
            if (seeking) {
                restoreMode = 1;
            } else {
                restoreMode = 2;
            }
        }
        seeking = false;
        // Unlike stop, state 11 is not skipped, so a stopped player can still be released, while
        // state 10 prevents a second release.
        if (playState == 10 || playState == 0 || playState == 2 || playState == 1 || playState == 3) {
            // 这个状态下，不调用底层
        } else {
            // Pausing before listeners hear onPlayStopping halts output first; the volume branch
            // then matches the one in stop.
            mediaPlayer.pause();
            onPlayStopping();
            if (mediaPlayer.getState() == 0 && playState != 7 && playState != 5) {
                playState = 10;
                resumeState = 10;
                mediaPlayer.release();
                PlayerLog.debug(TAG, "静音状态，release操作要恢复不静音");
                mediaPlayer.setVolume(1);
            } else {
                playState = 10;
                resumeState = 10;
                mediaPlayer.release();
            }
        }
    }

    /**
     * 跳转到指定播放位置
     *
     * @param msec
     */

    @Override
    public void seekTo(final int msec) {
        // Delegates to the private method that logs and runs the seek chain.
        doSeekTo(msec);
    }

    private void doSeekTo(final int msec) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "seekTo " + msec);
        ActionLog.debug("seekTo " + msec);
        // A seek in state 0, 1 or 3 is only logged; the chain below still runs, so SeekTask
        // decides what happens.
        if (playState == 0 || playState == 1 || playState == 3) {
            PlayerLog.error(LogTag.TAG_PLAYER, "seekTo in wrong state, mCurrentState=" + playState);
        }
        // Registered seek tasks run ahead of SeekTask, with the target in milliseconds as the
        // chain's starting value.
        List<Task<Integer>> tasks = new ArrayList<Task<Integer>>(seekTasks);
        tasks.add(new SeekTask(this, msec));
        new TaskChain<Integer>(tasks, 0, msec).run();
    }

    /**
     * 获取当前视频总时长
     *
     * @return
     */
    @Override
    public int getDuration() {
        // Takes the larger of the selector's getRetryCount value and the player's duration. For
        // example, 120000 against 0 returns 120000; with no selector, the player's value is
        // returned.
        int duration = 0;
        if (videoData != null && videoData.getRetryCount() > mediaPlayer.getDuration()) {
            duration = videoData.getRetryCount();
        } else {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    /**
     * 获取当前播放位置
     *
     * @return
     */
    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 是否正在播放
     *
     * @return
     */
    @Override
    public boolean isPlaying() {
        // Counts states 4 to 8 as playing; paused state 9 does not count, unlike isPlayingState.
        return playState == 4 || playState == 5 || playState == 6 || playState == 8 || playState == 7;
    }

    @Override
    public void onCountUpdate(final int countDown) {
        // Plain fan-out with no state change.
        for (PlayEventListener listener : this.playEventListeners) {
            listener.onCountUpdate(countDown);
        }
    }

    @Override
    public boolean onStartPlayAD(final int adType) {
        // Ignored after stop or release. Otherwise only playState becomes 5, so resumeState still
        // holds the pre-ad state, and the method always returns false whatever the listeners do.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onStartPlayAD");
        PlayerLog.debug(LogTag.TAG_PLAYER, "mCurrentState :" + playState);
        ActionLog.debug("onStartPlayAD");
        if (playState == 10 || playState == 11) {
            return false;
        }
        playState = 5;
        for (PlayEventListener listener : playEventListeners) {
            listener.onStartPlayAD(adType);
        }
        return false;
    }

    @Override
    public boolean onEndPlayAD(final int adType) {
        // No state change, so playState stays 5 until a later callback changes it.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onEndPlayAD");
        ActionLog.debug("onEndPlayAD");
        for (PlayEventListener listener : playEventListeners) {
            listener.onEndPlayAD(adType);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Buffer percentage goes to event listeners only.
        for (PlayEventListener listener : playEventListeners) {
            listener.onBufferingUpdate(mediaPlayer, percent);
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // Completion tasks run ahead of CompletionTask, which receives the player argument;
        // completePlayback passes null here.
        List<Task<Void>> tasks = new ArrayList<Task<Void>>(completionTasks);
        tasks.add(new CompletionTask(this, mediaPlayer));
        new TaskChain<Void>(tasks, 0).run();
    }

    //播放完成处理
    public void completePlayback() {
        // Sets the head duration to the full duration value before the completion chain runs.
        videoData.setHeadDuration(videoData.getRetryCount());
        onCompletion(null);
    }

    @Override
    public void onCurrentPositionUpdate(int position, int buffer) {

        // Updates that arrive during a seek are dropped so a stale position cannot overwrite the
        // seek target.
        if (seeking) {
            PlayerLog.error(LogTag.TAG_PLAYER, "player is isSeeking, do not update currentPosition:" + position);
            return;
        }
        if (playState == 10 || playState == 11) {
            PlayerLog.error(LogTag.TAG_PLAYER, "player is released, do not update currentPosition:" + position);
            return;
        }

        // The selector's head duration follows the reported position before listeners see it.
        videoData.setHeadDuration(position);

        for (PlayEventListener listener : this.playEventListeners) {
            listener.onCurrentPositionUpdate(position, buffer);
        }
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        // The player is stopped before the error chain runs, so error tasks see state 11 if
        // playback was active. The chain starts from ErrorInfo(what, extra, 0, null), and the
        // method always returns true.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onError what:" + what + "  extra:" + extra);
        ActionLog.debug("onError what:" + what + "  extra:" + extra);
        stop();
        List<Task<ErrorInfo>> tasks = new ArrayList<Task<ErrorInfo>>(errorTasks);
        tasks.add(new ErrorTask(this, mediaPlayer, what, extra));
        new TaskChain<ErrorInfo>(tasks, 0, new ErrorInfo(what, extra, 0, null)).run();
        return true;
    }

    @Override
    public void onStartLoading() {
        // Loading-start tasks run ahead of LoadingStartTask.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onStartLoading");
        ActionLog.debug("onStartLoading");
        List<Task<Void>> tasks = new ArrayList<Task<Void>>(loadingStartTasks);
        tasks.add(new LoadingStartTask(this));
        new TaskChain<Void>(tasks, 0).run();
    }

    @Override
    public void onEndLoading(Object o) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "onEndLoading");
        ActionLog.debug("onEndLoading");
        // Ignored after stop or release, so a late callback cannot revive a state.
        if (playState == 10 || playState == 11) {
            PlayerLog.error(LogTag.TAG_PLAYER, "onEndLoading in wrong state, mCurrentState=" + playState);
            return;
        }
        // Restores the last lasting state recorded in resumeState.
        playState = resumeState;
        for (PlayEventListener listener : playEventListeners) {
            listener.onEndLoading(o);
        }
    }

    @Override
    public boolean onStartPlayMidAD(final int adType) {
        // Unlike onStartPlayAD there is no guard for states 10 and 11; playState becomes 7 while
        // resumeState is kept.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onStartPlayMidAD");
        ActionLog.debug("onStartPlayMidAD");
        playState = 7;
        for (PlayEventListener listener : playEventListeners) {
            listener.onStartPlayMidAD(adType);
        }
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int adType) {
        // No state change; the method always returns false.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onEndPlayMidAD");
        ActionLog.debug("onEndPlayMidAD");
        for (PlayEventListener listener : playEventListeners) {
            listener.onEndPlayMidAD(adType);
        }
        return false;
    }

    @Override
    public void onLoadingMidADStart() {
        // Plain fan-out.
        for (PlayEventListener listener : playEventListeners) {
            listener.onLoadingMidADStart();
        }
    }

    @Override

    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Only notifies listeners; the prepared task chain is started through notifyPrepared.
        for (PlayEventListener listener : playEventListeners) {
            listener.onPrepared(mediaPlayer);
        }
    }

    @Override
    public void onQualityChangeSuccess() {
        // A quality switch resets player settings, so a speed that was set and, for panoramas, the
        // display mode are reapplied before listeners are told.
        if (playSpeed != 0.0) {
            mediaPlayer.setSpeed(playSpeed);
        }
        if (videoData.isPanorama()) {
            mediaPlayer.setDisplayMode(getBitStreamMode(), getVrType());
        }
        for (PlayEventListener listener : playEventListeners) {
            listener.onQualityChangeSuccess();
        }
    }

    @Override
    public void onQualitySmoothChangeFail() {
        // Plain fan-out.
        for (PlayEventListener listener : playEventListeners) {
            listener.onQualitySmoothChangeFail();
        }
    }

    @Override
    public void onRealVideoStart() {
        // The main video counts as started: seeking is cleared and both state fields become 6.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onRealVideoStart");
        ActionLog.debug("onRealVideoStart");
        realVideoStarted = true;
        seeking = false;
        playState = 6;
        resumeState = 6;
        if (videoData.isPanorama()) {
            mediaPlayer.setDisplayMode(getBitStreamMode(),getVrType());
        }
        // The player's duration is stored unless the trial is time-limited or the download is
        // forced; in those cases the selector keeps its own duration.
        if ((videoData.getTrialInfo() == null || !"time".equals(videoData.getTrialInfo().type)) && !videoData.isForceDownload()) {
            videoData.setDurationMs(mediaPlayer.getDuration());
        }
        for (PlayEventListener listener : playEventListeners) {
            listener.onRealVideoStart();
        }
    }

    /**
     * Null-safe, so it returns false before any selector exists.
     */
    public boolean isPanorama() {
        if (videoData != null) {
            return videoData.isPanorama();
        }
        return false;
    }

    /**
     * Returns the selector's VR type only for panoramas and 0 otherwise.
     */
    public int getVrType() {
        if (isPanorama()) {
            return getVideoData().getVrType();
        } else {
            return 0;
        }
    }

    /**
     * Default used when there is no panorama selector: 1 here, and 0 in getVrType.
     */
    public int getBitStreamMode() {
        if (isPanorama()) {
            return getVideoData().getBitStreamMode();
        } else {
            return 1;
        }
    }

    @Override
    public void onSeekComplete(final MediaPlayer mediaPlayer) {
        // Clearing the flag lets onCurrentPositionUpdate accept positions again.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onSeekComplete");
        ActionLog.debug("onSeekComplete");
        seeking = false;
        for (PlayEventListener listener : playEventListeners) {
            listener.onSeekComplete(mediaPlayer);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, final int width, final int height) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "onVideoSizeChanged:" + width + "x" + height);
        ActionLog.debug("onVideoSizeChanged:" + width + "x" + height);
        // Quality index 9 ignores size changes: neither the player nor the listeners see them.
        if (videoData.getQualityIndex() == 9) {
            return;
        }
        // The parameter shadows the field, so this. is needed to reach the wrapped player;
        // listeners get the parameter.
        this.mediaPlayer.updateVideoSize(width, height);
        for (PlayEventListener listener : playEventListeners) {
            listener.onVideoSizeChanged(mediaPlayer, width, height);
        }
    }

    /**
     * Empty on purpose: startPlayback sends this event only to the listener list, never to this
     * object.
     */
    @Override
    public void onVideoInfoUpdate(MediaSource playVideoInfo) {

    }

    /**
     * Runs in a fixed order: store the selector, give it to the player and prepare the source, set
     * state 2, notify the reporter and listeners, fill report params, then run the chain.
     */
    @Override
    public void onVideoInfoReady(StreamSelector videoData) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "播放信息获取成功");
        ActionLog.debug("播放信息获取成功");
        PlayFlowTrace.recordStep("RequestDone");
        this.videoData = videoData;
        mediaPlayer.setStreamSelector(videoData);
        // Reads playVideoInfo, so startPlayback must have run first.
        mediaPlayer.prepareSource(videoData.isPayRequired(), videoData.needsDrm(), false, true, videoData.isPanorama(),playVideoInfo.getSourceType());
        // Only playState changes here; resumeState keeps 1 or 3.
        playState = 2;
        if (statisticsReporter != null) {
            statisticsReporter.onBeforeVideoInfoGetted();
        }

        for (PlayEventListener listener : playEventListeners) {
            listener.onVideoInfoReady(videoData);
        }
        // Report values are set while the player is not yet ready; fillReportParams skips itself
        // afterwards.
        fillReportParams();
        PlayerLog.debug(LogTag.TAG_PLAYER, "播放信息获取成功+1");
        PlayFlowTrace.recordStep("VideoInfoGettedDone");

        // Ready tasks run ahead of VideoInfoReadyTask.
        List<Task<Void>> tasks = new ArrayList<Task<Void>>(videoInfoReadyTasks);
        tasks.add(new VideoInfoReadyTask(this));
        new TaskChain<Void>(tasks, 0).run();
    }

    private void fillReportParams() {
        // Once the player reports ready, the parameters are left as they are.
        if (isPlayerReady()) {
            return;
        }
        boolean enableVpmPlayHeartbeat = false;
        try {
            // If the sampling call throws NullPointerException, heartbeat reporting stays off and
            // key 62 gets "0".
            enableVpmPlayHeartbeat = VpmStatistics.isSampled("vpm", "playHeartbeat");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // 62：enable-vpm-playHeartbeat
        reportParams.put(62, enableVpmPlayHeartbeat ? "1" : "0");
        // Key 63 is only written when a context exists, because the device id comes from it.
        if (context != null) {
            // The comma list is tried first. If the config is missing or any entry is not an
            // integer, it falls back to a single bucket number whose default is "0"; a non-numeric
            // value also yields 0, and therefore "0".
            int[] buckets = parseBucketList(ConfigProxy.getInstance().getConfig(ConfigNamespace.of(videoData.isPayRequired()), "enabled_user_buckets_v2", null));
            String adaptiveSpeedHit;
            if (buckets != null) {
                adaptiveSpeedHit = isAdaptiveSpeedHitV2(UTDevice.getUtdid(context), buckets);
                PlayerLog.debug(TAG, "hitAdaptiveSpeedV2:" + adaptiveSpeedHit);
            } else {
                String bucketsConfig = ConfigProxy.getInstance().getConfig(ConfigNamespace.of(videoData.isPayRequired()), "enabled_user_buckets", "0");
                int enabled_user_buckets = 0;
                try {
                    enabled_user_buckets = Integer.parseInt(bucketsConfig);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                adaptiveSpeedHit = isAdaptiveSpeedHit(UTDevice.getUtdid(context), enabled_user_buckets);
                PlayerLog.debug(TAG, "hitAdaptiveSpeed:" + adaptiveSpeedHit);
            }
            // 63: adaptive speed
            reportParams.put(63, adaptiveSpeedHit);
        }
        // 91: ENABLE_REPORT_BUFFERSET
        reportParams.put(91, getConfig().getExtras().getString("ENABLE_REPORT_BUFFERSET", "0"));
        // Key 107 is only written for interactive videos.
        if (videoData != null && videoData.isInteractive()) {
            // 107: interactive video
            reportParams.put(107, "1");
        }
        // The whole map is handed over after each fill.
        mediaPlayer.setReportParams(reportParams);
    }

    /**
     * 计算给定的utdid命中给定的流量控制桶
     *
     * @param utdid  utdid
     * @param bucket 流量控制桶
     * @return 命中结果
     */
    private String isAdaptiveSpeedHit(String utdid, int bucket) {
        // Maps the fourth-last character of utdid to its position in a 64-character alphabet and
        // hits when it falls in the first bucket*64/100 positions. For example, 50 gives 32, so
        // positions 0 to 31 hit; 1 gives 0, which never hits; 100 gives 64, so every alphabet
        // character hits.
        final String DIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+";
        int total_buckets = bucket * DIC.length() / 100;
        // A null utdid, one of four characters or fewer, and a zero bucket count all return "0".
        if (utdid != null && utdid.length() > 4 && total_buckets > 0) {
            final int pos = DIC.indexOf(utdid.charAt(utdid.length() - 4));
            if (pos >= 0 && pos < total_buckets) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * utdid对10按位求模，计算给定的utdid命中给定的流量控制桶
     * @param utdid 用户utdid
     * @param buckets 桶列表
     * @return 命中结果，其值为"0"或"1"
     */
    private String isAdaptiveSpeedHitV2(String utdid, int[] buckets) {
        // The fourth-last character's alphabet position modulo 10 gives a group from 0 to 9. For
        // example, position 37 gives 7, which hits for buckets {3,7}. A character outside the
        // alphabet gives -1, which matches only a bucket of -1. utdid must be non-null and at
        // least four characters long.
        int group_index = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+".indexOf(utdid.charAt(utdid.length() - 4)) % 10;
        if (buckets != null) {
            for (int bucket : buckets) {
                if (group_index == bucket) {
                    return "1";
                }
            }
        }
        return "0";
    }

    /**
     * 将一个逗号分割的整数字符串解析为数组
     *
     * @param numstr 整数列表字符串
     * @return 整数数组
     */
    private int[] parseBucketList(String numstr) {
        // Returns null for null input or when any entry fails Integer.parseInt. "1,2" gives {1,2},
        // while "1, 2" and "" both give null, because spaces are not trimmed and an empty string
        // does not parse.
        if (numstr != null) {
            try {
                String[] nums = numstr.split(",");
                int[] numbers = new int[nums.length];
                for (int i = 0; i < nums.length; i++) {
                    numbers[i] = Integer.parseInt(nums[i]);
                }
                return numbers;
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onPlayRetry(DelayedTask task) {
        // A task with data replaces the selector; a task without data keeps the current one.
        if (task.getData() != null) {
            videoData = task.getData();
        }
        // Both fields become 3, so pause, stop and release treat the player as not yet active.
        playState = 3;
        resumeState = 3;
        for (PlayEventListener listener : playEventListeners) {
            listener.onPlayRetry(task);
        }
    }

    @Override
    public void onPlayStart() {
        // Plain fan-out, as are the pause, stopping, resume and restart relays below.
        for (PlayEventListener listener : playEventListeners) {
            listener.onPlayStart();
        }
    }

    @Override
    public void onPlayPause() {
        for (PlayEventListener listener : playEventListeners) {
            listener.onPlayPause();
        }
    }

    @Override
    public void onPlayStopping() {
        for (PlayEventListener listener : playEventListeners) {
            listener.onPlayStopping();
        }
    }

    @Override
    public void onPlayResumed() {
        for (PlayEventListener listener : playEventListeners) {
            listener.onPlayResumed();
        }
    }

    @Override
    public void onPlayRestart() {
        // Called by replay before the prepared chain restarts playback.
        for (PlayEventListener listener : playEventListeners) {
            listener.onPlayRestart();
        }
    }

    @Override
    public void clearListeners() {
        // Each event listener clears its own listeners first; status listeners are removed without
        // being told.
        for (PlayEventListener listener : playEventListeners) {
            listener.clearListeners();
        }
        playEventListeners.clear();
        playStatusListeners.clear();
    }

    @Override
    public StreamSelector getVideoData() {
        return videoData;
    }

    @Override
    public MediaSource getPlayVideoInfo() {
        return playVideoInfo;
    }

    @Override
    public void destroy() {
        PlayerLog.debug(LogTag.TAG_PLAYER, "destroy");
        ActionLog.debug("destroy");
        // A null token removes every pending callback and message; the media player and playState
        // are not touched.
        mainHandler.removeCallbacksAndMessages(null);
        clearListeners();
    }

    @Override
    public void changeVideoSize(int width, int height) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "changeVideoSize:" + width + "x" + height);
        ActionLog.debug("changeVideoSize:" + width + "x" + height);
        // Forwards the size straight to the player with no state check.
        mediaPlayer.setVideoSize(width, height);
    }

    @Override
    public void setTrackEnabled(int trackIndex, boolean enabled) {
        // The track switch is handled entirely by the switcher.
        trackController.setTrackEnabled(trackIndex, enabled);
    }

    @Override
    public void setVolume(int volume) {
        mediaPlayer.setVolume(volume);
    }

    @Override
    public void setVideoEffect(int type, float para1, float para2) {
        // The only relay here that checks mediaPlayer for null first.
        if (mediaPlayer != null) {
            mediaPlayer.setVideoEffect(type, para1, para2);
        }
    }

    @Override
    public void addPlayEventListener(PlayEventListener listener) {
        // A null listener is only logged and never added; there is no duplicate check.
        if (listener != null) {
            playEventListeners.add(listener);
        } else {
            PlayerLog.error(TAG, "error! addPlayEventListener() playEventListener == null ");
        }
    }

    @Override
    public void addPlayEventListenerFirst(PlayEventListener listener) {
        // Inserted at the head so this listener is notified before the others; there is no null
        // check here, unlike addPlayEventListener.
        playEventListeners.add(0, listener);
    }

    @Override
    public void addPlayStatusListener(PlayStatusListener listener) {
        playStatusListeners.add(listener);
    }

    @Override
    public void addVideoInfoReadyTask(Task<Void> task) {
        // The task stays registered for every later playback.
        videoInfoReadyTasks.add(task);
    }

    @Override
    public void addPreparedTask(Task<Void> task) {
        // The task stays registered for every later playback.
        preparedTasks.add(task);
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        // The player becomes the holder's callback and follows the surface lifecycle from then on.
        surfaceView.getHolder().addCallback(mediaPlayer);
    }

    @Override
    public void setTextureView(TextureView textureView) {
        // The player both listens to the texture and keeps the view itself.
        textureView.setSurfaceTextureListener(mediaPlayer);
        mediaPlayer.setTextureView(textureView);
    }

    public void runPlayTasks() {
        // Preload tasks run ahead of PlayVideoTask, with -1 as the chain's starting value.
        List<Task<Integer>> tasks = new ArrayList<Task<Integer>>(preloadTasks);
        tasks.add(new PlayVideoTask(this));
        new TaskChain<Integer>(tasks, 0, Integer.valueOf(-1)).run();
    }

    @Override
    public void onPreparing() {
        PlayerLog.debug(LogTag.TAG_PLAYER, "onPreparing");
        ActionLog.debug("onPreparing");
        // Plain fan-out.
        for (PlayEventListener listener : playEventListeners) {
            listener.onPreparing();
        }
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    public boolean isPlayerReady() {
        // Used by fillReportParams to skip rewriting report values.
        return mediaPlayer.isReady();
    }

    @Override
    public void onVideoConnectDelay(int videoConnectDelay) {
        // Status callbacks from here on go only to the status listener list, with no state change.
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onVideoConnectDelay(videoConnectDelay);
        }
    }

    @Override
    public void onAdConnectDelay(int adConnectDelay) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onAdConnectDelay(adConnectDelay);
        }
    }

    @Override
    public void onVideo302Delay(int data) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onVideo302Delay(data);
        }
    }

    @Override
    public void onAd302Delay(int data) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onAd302Delay(data);
        }
    }

    @Override
    public void onIsInitial(int data) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onIsInitial(data);
        }
    }

    @Override
    public void onDropVideoFrames(int count) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onDropVideoFrames(count);
        }
    }

    @Override
    public void onVideoRealIpUpdate(int index, int ip) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onVideoRealIpUpdate(index, ip);
        }
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, final int category_type, final int error_what, final int error_extra, final Object extra) {
        // Unlike the three-argument onError, this does not stop the player; network error tasks
        // decide what happens. The chain starts from ErrorInfo(category_type, error_what,
        // error_extra, extra).
        PlayerLog.debug(LogTag.TAG_PLAYER, "OnNetworkError what:" + category_type + "  extra:" + error_what + " msg:" + error_extra + " obj:" + extra);
        ActionLog.debug("OnNetworkError what:" + category_type + "  extra:" + error_what + " msg:" + error_extra + " obj:" + extra);
        List<Task<ErrorInfo>> tasks = new ArrayList<Task<ErrorInfo>>(networkErrorTasks);
        tasks.add(new NetworkErrorTask(this, mediaPlayer, category_type, error_what, error_extra, extra));
        new TaskChain<ErrorInfo>(tasks, 0, new ErrorInfo(category_type, error_what, error_extra, extra)).run();
    }

    @Override
    public void onStartLoading(Object msg) {
        // This overload only informs status listeners; it runs no loading tasks and changes no
        // state.
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onStartLoading(msg);
        }
    }

    @Override
    public void onVideoIndexUpdate(int currentIndex, int videoIndex) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onVideoIndexUpdate(currentIndex, videoIndex);
        }
    }

    @Override
    public void onSpeedUpdate(int speed) {
        // Plain fan-out to event listeners.
        for (PlayEventListener listener : playEventListeners) {
            listener.onSpeedUpdate(speed);
        }
    }

    @Override
    public void onStatusRefresh() {
        for (PlayEventListener listener : playEventListeners) {
            listener.onStatusRefresh();
        }
    }

    @Override
    public void onSubtitleRefresh() {
        for (PlayEventListener listener : playEventListeners) {
            listener.onSubtitleRefresh();
        }
    }

    @Override
    public void onTimeOut() {
        for (PlayEventListener listener : playEventListeners) {
            listener.onTimeOut();
        }
    }

    @Override
    public void onNotifyChangeVideoQuality() {
        for (PlayEventListener listener : playEventListeners) {
            listener.onNotifyChangeVideoQuality();
        }
    }

    @Override
    public void setPlaySpeed(double speed) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "setPlaySpeed:" + speed);
        ActionLog.debug("setPlaySpeed:" + speed);
        // A first request of 1.0 is skipped and playSpeed stays 0.0, so onQualityChangeSuccess
        // does not reapply it. Any other value is stored and applied; for example, 1.5 followed by
        // 1.0 applies both.
        if (playSpeed == 0.0 && speed == 1.0) {
            return;
        } else {
            playSpeed = speed;
            mediaPlayer.setSpeed(playSpeed);
        }
    }

    @Override
    public double getPlaySpeed() {
        // Returns 0.0 until a speed has been applied.
        return playSpeed;
    }


    @Override
    public void replay() {
        PlayerLog.debug(LogTag.TAG_PLAYER, "replay");
        ActionLog.debug("replay");
        // Releasing first moves the player to state 10 unless it was in state 0 to 3, and the head
        // duration is reset to 0 before the prepared chain restarts playback.
        release();

        videoData.setHeadDuration(0);
        onPlayRestart();
        notifyPrepared();
    }

    private boolean isPlayingState() {
        // Unlike isPlaying, paused state 9 counts here and state 4 does not.
        return playState == 6 // 开始播放正片
                || playState == 8
                || playState == 9 // 暂停中
                || playState == 5 // 开始播放贴片
                || playState == 7; // 中插广告
    }

    @Override
    public double getAvgVideoBitrate() {
        // Returns 0 outside those states instead of asking the player.
        if (isPlayingState()) {
            return mediaPlayer.getAvgBitrate();
        } else {
            PlayerLog.debug(LogTag.TAG_PLAYER, "getAvgVideoBitrate in invalid state:" + playState);
            return 0;
        }
    }

    @Override
    public double getVideoFrameRate() {
        // Returns 0 outside those states, the same rule as the bitrate query.
        if (isPlayingState()) {
            return mediaPlayer.getFrameRate();
        } else {
            PlayerLog.debug(LogTag.TAG_PLAYER, "getVideoFrameRate in invalid state:" + playState);
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        // Answered by the player in any state.
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public void setPlayerOption(int key, String value) {
        // Forwarded only when the player exists.
        if (mediaPlayer != null) {
            mediaPlayer.setPlayerOption(key, value);
        }
    }

    @Override
    public void onReceivePlayByPreload(String flag) {
        // Status relays from here down to onInfo only fan out.
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onReceivePlayByPreload(flag);
        }
    }

    @Override
    public void onVideoCurrentIndexUpdate(int currentIndex) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onVideoCurrentIndexUpdate(currentIndex);
        }
    }

    @Override
    public void onCdnSwitch() {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onCdnSwitch();
        }
    }

    @Override
    public void onCpuUsage(int data) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onCpuUsage(data);
        }
    }

    @Override
    public void onInfo(int what, int extra, int what_code, Object extra_msg, long arg0) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.onInfo(what, extra, what_code, extra_msg, arg0);
        }
    }

    @Override
    public void onNoTrackStartLoading() {
        // Shares loadingStartTasks with onStartLoading; only the final task differs.
        PlayerLog.debug(LogTag.TAG_PLAYER, "onNoTrackStartLoading");
        List<Task<Void>> tasks = new ArrayList<Task<Void>>(loadingStartTasks);
        tasks.add(new NoTrackLoadingTask(this));
        new TaskChain<Void>(tasks, 0).run();
    }

    @Override
    public void onNoTrackEndLoading() {
        PlayerLog.debug(LogTag.TAG_PLAYER, "onNoTrackEndLoading");
        // Unlike onEndLoading, playState is not restored from resumeState; listeners are simply
        // notified.
        if (playState == 10 || playState == 11) {
            PlayerLog.error(LogTag.TAG_PLAYER, "onNoTrackEndLoading in wrong state, mCurrentState=" + playState);
            return;
        }
        for (PlayEventListener listener : playEventListeners) {
            listener.onNoTrackEndLoading();
        }
    }

    @Override
    public PlayTimeTrack getStatisticsReporter() {
        return statisticsReporter;
    }

    @Override
    public void setStatisticsReporter(PlayTimeTrack statisticsReporter) {
        // The player receives the reporter too; a DefaultPlaySource only gets the value held when
        // it is created.
        this.statisticsReporter = statisticsReporter;
        mediaPlayer.setStatisticsReporter(statisticsReporter);
    }

    @Override
    public void setPlayerSettings(PlayerSettings settings) {
        // Settings live in the player; this class keeps no copy.
        mediaPlayer.setPlayerSettings(settings);
    }

    @Override
    public PlayerSettings getPlayerSettings() {
        return mediaPlayer.getPlayerSettings();
    }

    // 返回 true 时不再发起资源请求
    public boolean doAdBreakCheck(final MediaSource playVideoInfo) {
        // Returns false, so the request always continues; when it runs, playSource is already
        // assigned.
        return false;
    }


    @Override
    public PlayerConfig getConfig() {
        // The config given to the constructor.
        return config;
    }


    @Override
    public boolean onStartPlayPostAD(int adType) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "onStartPlayPostAD");
        ActionLog.debug("onStartPlayPostAD");
        // Only acts when the selector has an after-video. At quality index 9, the after-video
        // stream is cleared and playback is completed, and post-ad listeners are not called.
        if (videoData != null && videoData.hasAfterVideo()) {
            if (videoData.getQualityIndex() == 9) {
                videoData.clearAfterVideoStream();
                completePlayback();
                return false;
            }
            for (PlayEventListener listener : playEventListeners) {
                listener.onStartPlayPostAD(adType);
            }
        }
        return false;
    }

    @Override
    public boolean onEndPlayPostAD(int adType) {
        // Listeners hear the end only when an after-video exists, matching the start check.
        if (videoData != null && videoData.hasAfterVideo()) {
            for (PlayEventListener listener : playEventListeners) {
                listener.onEndPlayPostAD(adType);
            }
        }
        return false;
    }

    @Override
    public void onRealVideoCompletion() {
        PlayerLog.debug("Aftervideoplugin", "onRealVideoCompletion");
        // Plain fan-out.
        for (PlayEventListener listener : playEventListeners) {
            listener.onRealVideoCompletion();
        }
    }

    @Override
    public void onVideoSliceStart(int seqno, int fragDuration) {
        // Slice start and end numbers are passed through unchanged.
        for (PlayEventListener listener : playEventListeners) {
            listener.onVideoSliceStart(seqno, fragDuration);
        }
    }

    @Override
    public void onVideoSliceEnd(int seqno, int fragDuration) {
        for (PlayEventListener listener : playEventListeners) {
            listener.onVideoSliceEnd(seqno, fragDuration);
        }
    }


    @Override
    public void onScreenShotFinished() {
        // Screenshot and preview events all go to the one screenshot listener.
        if (screenShotListener != null) {
            screenShotListener.onScreenShotFinished();
        }
    }

    @Override
    public void onScreenShotProgress(int progress) {
        if (screenShotListener != null) {
            screenShotListener.onScreenShotProgress(progress);
        }
    }

    @Override
    public void onScreenShotError(int errorCode) {
        if (screenShotListener != null) {
            screenShotListener.onScreenShotError(errorCode);
        }
    }

    @Override
    public void onPreviewChange(Object url) {
        if (screenShotListener != null) {
            screenShotListener.onPreviewChange(url);
        }
    }

    @Override
    public void onPreviewEnd() {
        if (screenShotListener != null) {
            screenShotListener.onPreviewEnd();
        }
    }

    @Override
    public void onCombineProgress(int progress) {
        // Combine events go to the one combine listener.
        if (combineListener != null) {
            combineListener.onCombineProgress(progress);
        }
    }

    @Override
    public void onCombineVideoFinish() {
        if (combineListener != null) {
            combineListener.onCombineVideoFinish();
        }
    }

    @Override
    public void onCombineError(int what) {
        if (combineListener != null) {
            combineListener.onCombineError(what);
        }
    }

    @Override
    public int getRestoreMode() {
        // See restoreMode for when the value is set.
        return restoreMode;
    }

    @Override
    public void onSubtitleUpdate(AssSubtitle assSubtitle) {
        // Subtitles are passed through unchanged.
        for (PlayEventListener listener : playEventListeners) {
            listener.onSubtitleUpdate(assSubtitle);
        }
    }

    @Override
    public void onSegmentChanged(int changeType, int previousQuality, int newQuality) {
        // Segment changes are passed through with the previous and new quality.
        for (PlayEventListener listener : playEventListeners) {
            listener.onSegmentChanged(changeType, previousQuality, newQuality);
        }
    }
}
