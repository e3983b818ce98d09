// Stand-in for the Youku player engine's session (com.youku.cloud.player.PlayerSession): a root
// view, extras, a kubus EventBus, the host activity's callbacks and a playback control. The engine
// decodes nothing: a started video runs on the control's own clock for DURATION_MS at
// VIDEO_WIDTH x VIDEO_HEIGHT, and the context source's listeners hear of its start, completion
// and errors on the main thread.
package com.youku.cloud.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youku.cloud.download.DownLoadManager;
import com.youku.download.DownInfo;
import com.youku.kubus.Event;
import com.youku.kubus.EventBus;

public class PlayerSession {
    public static final int DURATION_MS = 60 * 1000;
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;
    public static final int ERROR_NO_VIDEO = 1;
    public static final int ERROR_NO_LOCAL_FILE = 2;
    private static final String CONTROL_SHOW_CHANGE = "kubus://player/notification/notify_control_show_change";

    private final FrameLayout rootContainer;
    private final Bundle extras = new Bundle();
    private final EventBus eventBus = new EventBus();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityCallbacks activityCallbacks = new ActivityCallbacks();
    private final PlaybackControl playbackControl = new PlaybackControl();
    private PlayerContextSource contextSource;

    public PlayerSession(Activity activity) {
        rootContainer = new FrameLayout(activity);
        // A tap on the player shows or hides its controls.
        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event shown = eventBus.getStickyEvent(CONTROL_SHOW_CHANGE);
                Event event = new Event(CONTROL_SHOW_CHANGE);
                event.data = !(shown != null && (Boolean) shown.data);
                eventBus.postSticky(event);
            }
        });
    }

    public void setContextSource(PlayerContextSource contextSource) {
        this.contextSource = contextSource;
    }

    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    public Bundle getExtras() {
        return extras;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ActivityCallbacks getActivityCallbackManager() {
        return activityCallbacks;
    }

    public PlaybackControl getPlaybackControl() {
        return playbackControl;
    }

    /**
     * Starts vid from the beginning. online false plays the finished download of vid; without one,
     * or without a vid, the listeners get an error instead.
     */
    public void startVideo(String vid, String password, int definition, boolean online) {
        playbackControl.release();
        if (TextUtils.isEmpty(vid)) {
            notifyError(ERROR_NO_VIDEO, "no video id");
            return;
        }
        if (!online) {
            DownInfo info = DownLoadManager.getInstance().getDownInfoByVid(vid);
            if (info == null || !info.isDone() || !info.getFile().isFile()) {
                notifyError(ERROR_NO_LOCAL_FILE, "no downloaded file for " + vid);
                return;
            }
        }
        playbackControl.loaded = true;
        playbackControl.start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                contextSource.notifyRealVideoStart();
            }
        });
    }

    private void notifyError(final int what, final String extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                contextSource.notifyError(what, extra);
            }
        });
    }

    /**
     * The host activity's lifecycle: leaving the foreground pauses playback and coming back resumes
     * what that pause stopped; the other callbacks need nothing from this engine.
     */
    public class ActivityCallbacks {
        private boolean pausedByActivity;

        public void onCreate() {
        }

        public void onStart() {
        }

        public void onResume() {
            if (pausedByActivity) {
                pausedByActivity = false;
                playbackControl.start();
            }
        }

        public void onPause() {
            if (playbackControl.isPlaying()) {
                pausedByActivity = true;
                playbackControl.pause();
            }
        }

        public void onStop() {
        }

        public void onDestroy() {
        }

        public void onConfigurationChanged(Configuration newConfig) {
        }

        public void onWindowFocusChanged(boolean hasFocus) {
        }
    }

    /**
     * Position is kept as the position at the last start, seek or pause plus, while playing, the
     * time since then. Reaching DURATION_MS completes the video.
     */
    public class PlaybackControl {
        private boolean loaded;
        private int basePosition;
        private long playingSince = -1;
        private final Runnable completion = new Runnable() {
            @Override
            public void run() {
                basePosition = DURATION_MS;
                playingSince = -1;
                contextSource.notifyComplete();
            }
        };

        boolean isPlaying() {
            return playingSince >= 0;
        }

        /**
         * Does nothing without a video, while playing, or at the end (replay starts over).
         */
        public void start() {
            if (!loaded || isPlaying() || basePosition >= DURATION_MS) {
                return;
            }
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(completion, DURATION_MS - basePosition);
        }

        public void pause() {
            if (isPlaying()) {
                basePosition = getCurrentPosition();
                playingSince = -1;
                handler.removeCallbacks(completion);
            }
        }

        public void seekTo(int millisecond) {
            boolean playing = isPlaying();
            pause();
            basePosition = Math.max(0, Math.min(millisecond, DURATION_MS));
            if (playing) {
                start();
            }
        }

        public void stop() {
            pause();
            basePosition = 0;
        }

        public void replay() {
            stop();
            start();
        }

        public void release() {
            stop();
            loaded = false;
        }

        public int getCurrentPosition() {
            if (!isPlaying()) {
                return basePosition;
            }
            return (int) Math.min(DURATION_MS, basePosition + SystemClock.uptimeMillis() - playingSince);
        }

        public int getVideoWidth() {
            return loaded ? VIDEO_WIDTH : 0;
        }

        public int getVideoHeight() {
            return loaded ? VIDEO_HEIGHT : 0;
        }
    }
}
