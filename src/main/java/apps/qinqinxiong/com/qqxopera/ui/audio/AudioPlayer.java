/*
 * Plays MediaModal items through one shared PLMediaPlayer, using a downloaded local file when one
 * exists and the stream URL otherwise. play() stops the current track, sets the new source and
 * starts asynchronous preparation. The prepared listener then starts playback and clears the idle
 * flag. The completion listener advances through PlayList until the timed play mode's counter
 * reaches its limit. A phone-state listener pauses playback while a call is off-hook and resumes
 * it afterwards, tracked by pausedByCall.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.AudioPlayMode;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;
import apps.qinqinxiong.com.qqxopera.utils.ReportHelper;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {
    private static AudioPlayer instance;
    private PLMediaPlayer player;
    private AVOptions options;
    private Context context;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener;
    /**
     * True from any stop() or play() call until the prepared callback starts playback; isPlaying()
     * reports false while it is set.
     */
    private Boolean idle = true;
    /**
     * Set only when an off-hook call paused active playback, so returning to idle restarts that
     * track but not one the user paused.
     */
    private boolean pausedByCall = false;

    /**
     * Builds the single player: ensures the cache directory exists, sets a timeout value of 10 *
     * 1000 = 10000, points the player cache at that directory and attaches all listeners before
     * registering for call-state changes.
     */
    protected AudioPlayer(Context ctx) {
        context = ctx;
        String pathCache = AppConfig.cacheDir;
        FileUtils.makeDirs(pathCache);

        options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("mediacodec", 0);
        options.setInteger("start-position", 0);
        options.setString("cache-dir", pathCache);
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested once, here, for the music stream and with no listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        player = new PLMediaPlayer(ctx, options);
        player.setLooping(false);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        // The partial wake lock keeps the CPU running during playback while the screen is off.
        player.setWakeMode(ctx, PowerManager.PARTIAL_WAKE_LOCK);
        listenPhoneState();
    }
    /**
     * Double-checked locking creates the instance once; ctx is used only by that first call and
     * ignored afterwards.
     */
    public static AudioPlayer getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    FileUtils.makeDirs(AppConfig.downloadDir);
                    FileUtils.makeDirs(AppConfig.cacheDir);
                    instance = new AudioPlayer(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * A null item returns at once and leaves the current track playing. Otherwise the extension is
     * taken from the URL, with ".mp3" tested before ".m4a" and ".aac" as the default. For example,
     * nRid 42 with ".../x.m4a" looks for downloadDir/42.m4a.
     */
    public void play(MediaModal audio_item) {
        if (audio_item == null) {
            return;
        }
        // Stops the old track before setDataSource; idle stays true until preparation finishes.
        player.stop();
        idle = true;
        try {
            String file_ext = ".aac";
            if (audio_item.strUrl.contains(".mp3")) {
                file_ext = ".mp3";
            } else if (audio_item.strUrl.contains(".m4a")) {
                file_ext = ".m4a";
            }

            String str_local_path = AppConfig.downloadDir + File.separator + audio_item.nRid + file_ext;
            if (FileUtils.exists(str_local_path)) {
                player.setDataSource(str_local_path);
            } else {
                player.setDataSource(audio_item.strUrl);
            }
            // Returns immediately; playback actually begins in preparedListener.onPrepared.
            player.prepareAsync();
            MobclickAgent.onEvent(App.getInstance(), "UM_PLAY", "audio");
        } catch (IOException e) {
        }
        // PlaylistDialog refreshes its highlighted row on this event.
        EventBus.getDefault().post(new EventMessage(EventType.E_PLAY_START, "Play Audio Start"));
        ReportHelper.recordPlay(audio_item.nRid);
    }
    public void stop() {
        player.stop();
        idle = true;
    }
    public Boolean isIdle() {
        return idle;
    }
    public Boolean isPlaying() {
        return idle == false && player.isPlaying();
    }
    /**
     * Does not touch idle, so a paused track keeps isIdle() false and can be restarted by
     * resume().
     */
    public void pause() {
        player.pause();
    }
    public void resume() {
        player.start();
    }

    public long getPosition() {
        // Converts milliseconds to whole seconds with truncation, e.g. 125900 ms becomes 125.
        return (long)(((double)player.getCurrentPosition()) / 1000.0);
    }

    public long getDuration() {
        return (long)(((double)player.getDuration()) / 1000.0);
    }

    /**
     * Runs after prepareAsync completes. It starts playback, clears idle and increments a play
     * count persisted in ConfigManager.
     */
    private PLOnPreparedListener preparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            Log.i("SAudioPlayerState", "On Prepared !");
            player.start();
            idle = false;
            int n_play_time = ConfigManager.getInstance().getInt("StrQQXConfigGroup", "StrVideoPlayTime");
            ++n_play_time;
            ConfigManager.getInstance().saveInt("StrQQXConfigGroup", "StrVideoPlayTime", n_play_time);
        }
    };
    private PLOnInfoListener infoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            Log.i("SAudioPlayerState", "OnInfo, what = " + what + ", extra = " + extra);
        }
    };
    private PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            Log.d("SAudioPlayerState", "onBufferingUpdate: " + percent + "%");
        }
    };

    /**
     * Calls reachedPlayLimit exactly once per completion, because that call itself advances the
     * shared counter. If next() returns null, play() does nothing.
     */
    private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            Log.d("SAudioPlayerState", "Play Completed !");
            idle = true;
            if (reachedPlayLimit() == false) {
                play(PlayList.getInstance().next());
            }
        }
    };

    /**
     * Code -2 moves the playlist index forward by one and plays that item, returning true. Code -3
     * falls through to stop() and returns false. Every other code returns true without stopping.
     */
    private PLOnErrorListener errorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e("SAudioPlayerState", "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -2:
                    PlayList.getInstance().setIndex(PlayList.getInstance().getIndex() + 1);
                    play(PlayList.getInstance().getCurrent());
                    return true;
                case -3:
                    break;
                default:
                    return true;
            }
            stop();
            return false;
        }
    };

    /**
     * If the telephony service is unavailable, or registration throws, the error is logged and
     * playback is never paused for calls.
     */
    private void listenPhoneState() {
        telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            Log.e("SAudioPlayerState", "Failed to initialize TelephonyManager!!!");
            return;
        }
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    // Returning to idle restarts the player that going off-hook paused; going
                    // off-hook pauses only when something is playing.
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d("SAudioPlayerState", "PhoneStateListener: CALL_STATE_IDLE");
                        if (player != null && pausedByCall) {
                            pausedByCall = false;
                            player.start();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d("SAudioPlayerState", "PhoneStateListener: CALL_STATE_OFFHOOK");
                        if (player != null && player.isPlaying()) {
                            pausedByCall = true;
                            player.pause();
                        }
                        break;
                    // Ringing only logs, so playback continues until the call is answered.
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d("SAudioPlayerState", "PhoneStateListener: CALL_STATE_RINGING: " + incomingNumber);
                        break;
                    default:
                        break;
                }
            }
        };
        try {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true once the timed play mode has reached its repeat limit.
    private boolean reachedPlayLimit() {
        // The counter lives in AppConfig and is incremented before the comparison. Under E_5S,
        // completions one through four return false and the fifth returns true. Other modes return
        // false and leave the counter untouched. Nothing here resets it.
        if (AppConfig.playMode == AudioPlayMode.E_2S) {
            if (++AppConfig.playCounter >= 2) {
                return true;
            }
        } else if (AppConfig.playMode == AudioPlayMode.E_5S) {
            if (++AppConfig.playCounter >= 5) {
                return true;
            }
        } else if (AppConfig.playMode == AudioPlayMode.E_10S) {
            if (++AppConfig.playCounter >= 10) {
                return true;
            }
        }
        return false;
    }
}
