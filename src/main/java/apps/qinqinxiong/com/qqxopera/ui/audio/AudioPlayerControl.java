/*
 * Builds the playback bar for audio screens. It inflates its own layout of progress bar, title,
 * time and five buttons, and turns button presses into calls on the shared AudioPlayer and
 * PlayList. Touch listeners swap each button to a highlighted image while it is pressed and return
 * false, so the click listener still runs. setUpdating starts a Timer that every second posts
 * refreshUi to the UI thread, which reads the player and play list and redraws the title,
 * progress, time, play icon and mode icon. The play and resume paths also arm or clear the app's
 * sleep timer through applySleepTimer.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.modal.AudioMode;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.utils.ScreenUtil;
import apps.qinqinxiong.com.qqxopera.utils.StringUtils;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerControl extends LinearLayout {

    private static String TAG = AudioPlayerControl.class.getSimpleName();

    private ProgressBar progressBar;
    private ImageButton playlistButton;
    private TextView titleText;
    private TextView timeText;
    private ImageButton modeButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton timerButton;

    /**
     * Non-null exactly while periodic refresh is running; setUpdating checks it so that a second
     * timer is never started.
     */
    private Timer timer = null;

    public AudioPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.audio_player_control, this);

        progressBar = findViewById(R.id.progress_audio_play);
        playlistButton = findViewById(R.id.btn_audio_play_list);
        titleText = findViewById(R.id.tv_apc_title);
        timeText = findViewById(R.id.tv_apc_time);
        modeButton = findViewById(R.id.btn_audio_play_mode);
        playButton = findViewById(R.id.btn_audio_play_pause);
        nextButton = findViewById(R.id.btn_audio_play_next);
        timerButton = findViewById(R.id.btn_audio_play_timmer);

        bindTouchEffects();
        bindClickListeners();

        // Starts in the not-playing look with empty progress until the first refresh.
        playButton.setImageResource(R.mipmap.pause);
        progressBar.setProgress(0);
    }

    private void bindTouchEffects() {
        playlistButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)v).setImageResource(R.mipmap.playlist_high);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)v).setImageResource(R.mipmap.playlist);
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives it.
                return false;
            }
        });

        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed image follows the current player state, matching the icon refreshUi
                // shows: the play images while playing, the pause images otherwise.
                if(AudioPlayer.getInstance(getContext()).isPlaying()) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton)v).setImageResource(R.mipmap.play_high);
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton)v).setImageResource(R.mipmap.play);
                    }
                } else {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton)v).setImageResource(R.mipmap.pause_high);
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton)v).setImageResource(R.mipmap.pause);
                    }
                }
                return false;
            }
        });

        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)v).setImageResource(R.mipmap.next_high);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)v).setImageResource(R.mipmap.next);
                }
                return false;
            }
        });

        timerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)v).setImageResource(R.mipmap.time_high);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)v).setImageResource(R.mipmap.time);
                }
                return false;
            }
        });
    }

    private void bindClickListeners() {
        final Context context = getContext();
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "play list btn click");
                // The dialog spans the full screen width and 60% of its height, for example 1152
                // px on a 1920 px tall screen. It is anchored to the bottom, and the window behind
                // it is dimmed by half.
                PlaylistDialog dialog = new PlaylistDialog(context);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.QQXDialogAnimation); //添加动画
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = ScreenUtil.getScreenWidth(App.getInstance());
                lp.height = (int) ( ScreenUtil.getScreenHeight(App.getInstance()) * 0.6); // 高度
                lp.dimAmount=0.5f; //设置dialog 背景透明度
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//背景变暗才会起效

                dialog.show();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "play btn click!");
                // There are three cases. An idle player starts the play list's current item, a
                // playing one pauses, and any other state resumes. playCounter is reset and the
                // sleep timer rearmed only on the two paths that start sound.
                if(AudioPlayer.getInstance(App.getInstance()).isIdle()) {
                    AppConfig.playCounter = 0;
                    AudioPlayer.getInstance(App.getInstance()).play(PlayList.getInstance().getCurrent());
                    ((ImageButton)v).setImageResource(R.mipmap.pause);

                    applySleepTimer();

                } else if(AudioPlayer.getInstance(App.getInstance()).isPlaying()) {
                    AudioPlayer.getInstance(App.getInstance()).pause();
                    ((ImageButton)v).setImageResource(R.mipmap.pause);
                } else {
                    AppConfig.playCounter = 0;
                    AudioPlayer.getInstance(App.getInstance()).resume();
                    ((ImageButton)v).setImageResource(R.mipmap.play);

                    applySleepTimer();
                }

            }
        });

        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton btn_mode = (ImageButton)v;
                // Toggles between the two modes and updates the icon at once instead of waiting
                // for the next refresh; any other mode leaves both the button and the mode
                // unchanged.
                switch (PlayList.getInstance().getMode()) {
                    case SEQUENCE:
                        {
                            btn_mode.setImageResource(R.mipmap.single);
                            PlayList.getInstance().setMode(AudioMode.SINGLE);
                            Toast.makeText(App.getInstance(), "单曲循环模式", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case SINGLE:
                        {
                            btn_mode.setImageResource(R.mipmap.ring);
                            PlayList.getInstance().setMode(AudioMode.SEQUENCE);
                            Toast.makeText(App.getInstance(), "顺序播放模式", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;

                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "next btn click");
                // The current track is stopped before the index moves on by one. PlayList decides
                // what an index past the end yields, and if getCurrent returns null, nothing new
                // starts.
                AudioPlayer.getInstance(App.getInstance()).stop();
                int n_cur_index = PlayList.getInstance().getIndex();
                n_cur_index += 1;
                PlayList.getInstance().setIndex(n_cur_index);
                MediaModal media = PlayList.getInstance().getCurrent();
                if(media != null) {
                    AudioPlayer.getInstance(App.getInstance()).play(media);
                }
            }
        });

        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "play audio timmer btn click");
                // Same bottom-anchored setup as the play list dialog, but at 35% of screen height,
                // for example 672 px on a 1920 px screen.
                AudioTimerDialog dialog = new AudioTimerDialog(context);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.QQXDialogAnimation); //添加动画
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = ScreenUtil.getScreenWidth(App.getInstance());
                lp.height = (int) ( ScreenUtil.getScreenHeight(App.getInstance()) * 0.35); // 高度
                lp.dimAmount=0.5f; //设置dialog 背景透明度
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//背景变暗才会起效

                dialog.show();
            }
        });
    }

    /**
     * Passing true starts a refresh that runs at once and then every 1000 ms, and it is ignored
     * while one is already running. Passing false cancels the refresh and clears the field, so a
     * later true creates a fresh Timer.
     */
    public void setUpdating(boolean b_start) {
        if(b_start) {
            if(timer == null) {
                Log.i("AudioPlayerControl", "apc create");
                timer =  new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("AudioPlayerControl", "apc update");
                                refreshUi();
                            }
                        });
                    }
                }, 0, 1000);
            }
        } else {
            if(timer != null) {
                Log.i("AudioPlayerControl", "apc cancel");
             timer.cancel();
             // A cancelled Timer cannot be scheduled again, so the reference is dropped.
             timer = null;
            }
        }

    }


    public void refreshUi() {
        // Title, progress and time change only while playing, so a paused bar keeps its last
        // values. The play icon and mode icon are set in every case.
        if(AudioPlayer.getInstance(getContext()).isPlaying()) {
            MediaModal media = PlayList.getInstance().getCurrent();
            titleText.setText((media != null) ? media.getStrName() : "童谣乐园");
            titleText.requestLayout();
            titleText.invalidate();
            playButton.setImageResource(R.mipmap.play);

            long duration = AudioPlayer.getInstance(getContext()).getDuration();
            long position = AudioPlayer.getInstance(getContext()).getPosition();
            // Progress is a percentage: a position of 45000 and a duration of 180000 give 100 *
            // 45000 / 180000 = 25. A zero duration shows 0 instead of dividing by zero.
            if(0 != duration) {
                progressBar.setProgress((int) ((float) (100L * position) / duration));
            } else {
                progressBar.setProgress(0);
            }

            // Shown as the formatted position and the formatted duration joined by a bar.
            String str_time = StringUtils.formatTime(position) + "|" + StringUtils.formatTime(duration);
            timeText.setText(str_time);
        } else {
            playButton.setImageResource(R.mipmap.pause);
        }
        switch (PlayList.getInstance().getMode()) {
            case SEQUENCE:
                modeButton.setImageResource(R.mipmap.ring);
                break;
            case SINGLE:
                modeButton.setImageResource(R.mipmap.single);
                break;
        }
    }

    private void applySleepTimer() {
        // Only the three timed modes arm the app's playback timer.
        switch (AppConfig.playMode) {
            case E_10M:
            case E_20M:
            case E_40M:
                /**设置睡眠定时器*/
                App.setPlaybackTimer(true);
                break;
            default:
                // Other modes have no sleep timer, so any running one is cancelled.
                App.setPlaybackTimer(false);
                break;
        }
    }


}
