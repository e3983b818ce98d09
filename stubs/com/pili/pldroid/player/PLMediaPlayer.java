// Stand-in for the pldroid player com.pili.pldroid.player.PLMediaPlayer (not served by any
// registry): hands playback on to android.media.MediaPlayer and maps its listeners to the PL ones.
// Of the options only "start-position" (ms) applies; MediaPlayer has no timeout or cache settings.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Listener setters only store the PL listener; the adapters installed below read those fields when
 * MediaPlayer calls them, so a listener set after prepareAsync still hears the events that follow.
 */
public class PLMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private final AVOptions options;
    // MediaPlayer rejects start, pause, stop and the time queries before a source is prepared.
    private boolean prepared = false;
    private long prepareStart;

    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private PLOnInfoListener infoListener;
    private PLOnBufferingUpdateListener bufferingListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        this.options = options;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The seek to the start-position option is issued before the prepared listener
                // runs, and preparedTime counts from the last prepareAsync call, e.g. 350 when
                // prepareAsync ran 350 ms earlier.
                int startPosition = PLMediaPlayer.this.options.getInteger("start-position", 0);
                if (startPosition > 0) {
                    player.seekTo(startPosition);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing prepared turns start, pause and the time queries into no-ops until the
                // player is prepared again.
                prepared = false;
                int errorCode = -1;
                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    errorCode = -2;
                } else if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    errorCode = -3;
                }
                if (errorListener != null) {
                    errorListener.onError(errorCode);
                }
                // The PL listener decides what follows, so MediaPlayer adds no completion call.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    /** A new source may follow any state: the player is reset first. */
    public void setDataSource(String path) throws IOException {
        prepared = false;
        player.reset();
        player.setDataSource(path);
    }

    public void prepareAsync() {
        prepareStart = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Before the source is prepared, a stop drops the pending prepare. */
    public void stop() {
        if (prepared) {
            player.stop();
        } else {
            player.reset();
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }
}
