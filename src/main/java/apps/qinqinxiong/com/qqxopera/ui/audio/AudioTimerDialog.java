/*
 * Lets the user pick one stop rule for playback: no rule, one of three time limits (10, 20 or 40
 * minutes) or one of three play counts (2, 5 or 10). The choice lives in the static
 * AppConfig.playMode, and each button handler also resets AppConfig.playCounter to 0. Timed
 * choices turn App.setPlaybackTimer on; the no-rule and count choices turn it off.
 * refreshSelection restyles all seven buttons to match playMode. It runs after every change and on
 * create, start and stop, so the highlight always follows the shared setting.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.AudioPlayMode;

import com.qinqinxiong.apps.qqxopera.R;

public class AudioTimerDialog extends Dialog
{
    /**
     * One button per play mode; all seven are restyled together by refreshSelection.
     */
    private Button noRuleButton;
    private Button button10Min;
    private Button button20Min;
    private Button button40Min;
    private Button button2Songs;
    private Button button5Songs;
    private Button button10Songs;


    public AudioTimerDialog(Context context)
    {
        // The dialog uses the QQXDialogAnimation style.
        super(context, R.style.QQXDialogAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Tapping outside the dialog closes it.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.audio_timer_layout);

        noRuleButton    = this.findViewById(R.id.btn_at_norule);
        button10Min     = this.findViewById(R.id.btn_at_10m);
        button20Min     = this.findViewById(R.id.btn_at_20m);
        button40Min     = this.findViewById(R.id.btn_at_40m);
        button2Songs    = this.findViewById(R.id.btn_at_2a);
        button5Songs    = this.findViewById(R.id.btn_at_5a);
        button10Songs   = this.findViewById(R.id.btn_at_10a);

        noRuleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the mode that is already selected does nothing, so the counter is not
                // reset and the timer is not restarted by a repeat tap.
                if(AppConfig.playMode != AudioPlayMode.E_NO_RULE)
                {
                    AppConfig.playMode = AudioPlayMode.E_NO_RULE;
                    AppConfig.playCounter = 0;

                    // playMode is set before refreshSelection because refreshSelection reads it to
                    // decide which button to highlight.
                    refreshSelection();

                    // No rule means no timer, so the timer is switched off.
                    App.setPlaybackTimer(false);
                }
            }
        });

        button10Min.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(AppConfig.playMode != AudioPlayMode.E_10M)
                {
                    AppConfig.playMode = AudioPlayMode.E_10M;
                    AppConfig.playCounter = 0;

                    refreshSelection();

                    // Minute modes switch the playback timer on. The 20 and 40 minute handlers
                    // below differ from this one only in the mode constant.
                    App.setPlaybackTimer(true);
                }
            }
        });

        button20Min.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(AppConfig.playMode != AudioPlayMode.E_20M)
                {
                    AppConfig.playMode = AudioPlayMode.E_20M;
                    AppConfig.playCounter = 0;

                    refreshSelection();

                    App.setPlaybackTimer(true);
                }
            }
        });

        button40Min.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(AppConfig.playMode != AudioPlayMode.E_40M)
                {
                    AppConfig.playMode = AudioPlayMode.E_40M;
                    AppConfig.playCounter = 0;

                    refreshSelection();

                    App.setPlaybackTimer(true);
                }
            }
        });

        button2Songs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(AppConfig.playMode != AudioPlayMode.E_2S)
                {
                    AppConfig.playMode = AudioPlayMode.E_2S;
                    // The counter is zeroed so a new count limit starts from zero plays rather
                    // than from plays counted under an earlier mode.
                    AppConfig.playCounter = 0;

                    refreshSelection();

                    // Count modes pass false, so no timer runs while a count limit is chosen.
                    App.setPlaybackTimer(false);
                }
            }
        });

        button5Songs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(AppConfig.playMode != AudioPlayMode.E_5S)
                {
                    AppConfig.playMode = AudioPlayMode.E_5S;
                    AppConfig.playCounter = 0;

                    refreshSelection();

                    App.setPlaybackTimer(false);
                }
            }
        });

        button10Songs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(AppConfig.playMode != AudioPlayMode.E_10S)
                {
                    AppConfig.playMode = AudioPlayMode.E_10S;
                    AppConfig.playCounter = 0;

                    refreshSelection();

                    App.setPlaybackTimer(false);
                }
            }
        });

        // Paints the first highlight once all button fields have been assigned; refreshSelection
        // would fail on null buttons before this point.
        refreshSelection();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Re-reads AppConfig.playMode each time the dialog is shown.
        refreshSelection();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Re-reads AppConfig.playMode again when the dialog is stopped.
        refreshSelection();
    }

    private void refreshSelection()
    {
        // Each listed case highlights exactly one button and clears the other six. A mode not
        // listed falls to default and leaves the current styles unchanged.
        switch(AppConfig.playMode)
        {
            case E_NO_RULE:
            {
                styleButton(noRuleButton, true);
                styleButton(button10Min, false);
                styleButton(button20Min, false);
                styleButton(button40Min, false);
                styleButton(button2Songs, false);
                styleButton(button5Songs, false);
                styleButton(button10Songs, false);
            }
            break;
            case E_10M:
            {
                styleButton(noRuleButton, false);
                styleButton(button10Min, true);
                styleButton(button20Min, false);
                styleButton(button40Min, false);
                styleButton(button2Songs, false);
                styleButton(button5Songs, false);
                styleButton(button10Songs, false);
            }
            break;
            case E_20M:
            {
                styleButton(noRuleButton, false);
                styleButton(button10Min, false);
                styleButton(button20Min, true);
                styleButton(button40Min, false);
                styleButton(button2Songs, false);
                styleButton(button5Songs, false);
                styleButton(button10Songs, false);
            }
            break;
            case E_40M:
            {
                styleButton(noRuleButton, false);
                styleButton(button10Min, false);
                styleButton(button20Min, false);
                styleButton(button40Min, true);
                styleButton(button2Songs, false);
                styleButton(button5Songs, false);
                styleButton(button10Songs, false);
            }
            break;
            case E_2S:
            {
                styleButton(noRuleButton, false);
                styleButton(button10Min, false);
                styleButton(button20Min, false);
                styleButton(button40Min, false);
                styleButton(button2Songs, true);
                styleButton(button5Songs, false);
                styleButton(button10Songs, false);
            }
            break;
            case E_5S:
            {
                styleButton(noRuleButton, false);
                styleButton(button10Min, false);
                styleButton(button20Min, false);
                styleButton(button40Min, false);
                styleButton(button2Songs, false);
                styleButton(button5Songs, true);
                styleButton(button10Songs, false);
            }
            break;
            case E_10S:
            {
                styleButton(noRuleButton, false);
                styleButton(button10Min, false);
                styleButton(button20Min, false);
                styleButton(button40Min, false);
                styleButton(button2Songs, false);
                styleButton(button5Songs, false);
                styleButton(button10Songs, true);
            }
            break;
            default:
            break;
        }
    }

    /**
     * A selected button gets the highlight color and background; the others get the sub-title
     * color and the normal background.
     */
    private void styleButton(Button btn, boolean selected)
    {
        if(selected)
        {
            btn.setTextColor(App.getInstance().getResources().getColor(R.color.seg_high_color));
            btn.setBackgroundResource(R.drawable.btn_audiotimmer_high);
        }
        else
        {
            btn.setTextColor(App.getInstance().getResources().getColor(R.color.video_item_sub_title));
            btn.setBackgroundResource(R.drawable.btn_audiotimmer_setting);
        }
    }
}
