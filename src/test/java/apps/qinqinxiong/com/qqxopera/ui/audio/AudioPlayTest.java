/*
 * Covers audio playback through MainActivity's audio tab and player bar. Each test opens the tab,
 * waits for the five-row list and starts a row, then steps looper time so the 60-second media
 * clips from ContentTest run to completion. The tests check PlayList's index and mode, row
 * highlighting, player bar texts and progress, the timer dialog's track-count stop and its sleep
 * timer in App, and pausing around phone calls. AudioPlayer is a shared singleton reached by
 * reflection, so state can carry between tests.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.modal.AudioMode;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest extends ContentTest {

    /**
     * Kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private GridView grid;

    @Before
    public void openAudioTab() throws Exception {
        // Resets the mode each time because PlayList is a singleton and a test switches it to
        // SINGLE.
        PlayList.getInstance().setMode(AudioMode.SEQUENCE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rl_tab_audio).performClick();
        grid = main.findViewById(R.id.audio_pager).findViewById(R.id.audio_list_view);
        // Waits until the server's five audio items are bound before any row is tapped.
        TestSupport.waitFor(() -> grid.getCount() == 5);
    }

    /**
     * Reaches the platform MediaPlayer through two private fields both named player, first on
     * AudioPlayer and then on the object it holds.
     */
    static MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(AudioPlayer.getInstance(App.getInstance()), "player"), "player");
    }

    static String source() {
        return shadowOf(mediaPlayer()).getDataSource().toString();
    }

    /**
     * Asks the adapter for a fresh row view with no recycled view, so the colour reflects the
     * adapter's current state and not a stale on-screen row.
     */
    private int titleColor(int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.audio_name)).getCurrentTextColor();
    }

    /**
     * Waits for playback to start, then advances 60 s of looper time, the clip length set in
     * ContentTest, so the track completes.
     */
    private static void playToEnd() throws Exception {
        TestSupport.waitFor(() -> AudioPlayer.getInstance(App.getInstance()).isPlaying());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    }

    @Test
    public void tappedRowPlaysHighlightedAndCompletionPlaysTheNextByMode() throws Exception {
        int high = main.getResources().getColor(R.color.seg_high_color);
        // Tapping the fifth row loads all five items into the playlist and starts at index 4.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(5, PlayList.getInstance().getMedias().size());
        // Streams from the server URL because this item was not downloaded.
        assertEquals(DataSource.toDataSource(TestSupport.startServer() + "media/silence.mp3").toString(), source());
        TestSupport.waitFor(() -> AudioPlayer.getInstance(App.getInstance()).isPlaying());
        assertEquals(high, titleColor(4));
        // Reports fails the wait on a fetch error instead of retrying.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.reports().contains("\"play\",\"id\":\"10205\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        playToEnd();   // SEQUENCE wraps from the last to the first
        assertEquals(0, PlayList.getInstance().getIndex());
        assertEquals(high, titleColor(0));
        assertTrue(titleColor(4) != high);
        // In SINGLE mode the completed track restarts, so the index stays 0 and playback resumes.
        PlayList.getInstance().setMode(AudioMode.SINGLE);
        playToEnd();
        assertEquals(0, PlayList.getInstance().getIndex());
        TestSupport.waitFor(() -> AudioPlayer.getInstance(App.getInstance()).isPlaying());
    }

    @Test
    public void playerBarShowsProgressPausesSkipsTogglesModeAndPlaysFromThePlaylist() throws Exception {
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestSupport.waitFor(() -> AudioPlayer.getInstance(App.getInstance()).isPlaying());
        // 15 s into a 60 s clip, the time label reads 00:15|01:00 and the progress bar 15/60 of
        // 100, which is 25.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        TextView title = main.findViewById(R.id.tv_apc_title);
        TextView time = main.findViewById(R.id.tv_apc_time);
        TestSupport.waitFor(() -> "00:15|01:00".equals(String.valueOf(time.getText())));
        assertEquals("谁说女子不如男", title.getText().toString());
        assertEquals(25, ((ProgressBar) main.findViewById(R.id.progress_audio_play)).getProgress());

        // The pause button toggles: the first click pauses and the second resumes.
        main.findViewById(R.id.btn_audio_play_pause).performClick();
        assertFalse(AudioPlayer.getInstance(App.getInstance()).isPlaying());
        main.findViewById(R.id.btn_audio_play_pause).performClick();
        assertTrue(AudioPlayer.getInstance(App.getInstance()).isPlaying());

        main.findViewById(R.id.btn_audio_play_next).performClick();
        // Next moves from index 0 to 1; the title updates asynchronously, hence the wait.
        assertEquals(1, PlayList.getInstance().getIndex());
        TestSupport.waitFor(() -> "朝阳沟 亲家母你坐下".equals(String.valueOf(title.getText())));

        // The mode button toggles between SINGLE and SEQUENCE and announces each with a toast.
        main.findViewById(R.id.btn_audio_play_mode).performClick();
        assertEquals(AudioMode.SINGLE, PlayList.getInstance().getMode());
        assertEquals("单曲循环模式", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btn_audio_play_mode).performClick();
        assertEquals(AudioMode.SEQUENCE, PlayList.getInstance().getMode());
        assertEquals("顺序播放模式", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btn_audio_play_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_playlist);
        // Runs the looper so the playlist dialog fills its list before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(5, list.getCount());
        // Rows are numbered from 1, so position 3 shows the prefix 4.
        assertEquals("4. 七品芝麻官 当官不为民做主", String.valueOf(((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.audio_name)).getText()));
        // A null view is passed since the click handler only needs the position.
        list.performItemClick(null, 3, 3);
        assertEquals(3, PlayList.getInstance().getIndex());
        TestSupport.waitFor(() -> "七品芝麻官 当官不为民做主".equals(String.valueOf(title.getText())));
    }

    @Test
    public void timerDialogStopsAfterTheChosenTrackCountAndSchedulesTheSleepTimer() throws Exception {
        main.findViewById(R.id.btn_audio_play_timmer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_at_2a is selected; its text turns the highlight colour while btn_at_norule loses it.
        dialog.findViewById(R.id.btn_at_2a).performClick();
        int high = main.getResources().getColor(R.color.seg_high_color);
        assertEquals(high, ((TextView) dialog.findViewById(R.id.btn_at_2a)).getCurrentTextColor());
        assertTrue(high != ((TextView) dialog.findViewById(R.id.btn_at_norule)).getCurrentTextColor());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        playToEnd();
        // After the first track ends, sequence mode moves to index 1.
        assertEquals(1, PlayList.getInstance().getIndex());
        playToEnd();
        ShadowLooper.idleMainLooper();
        // After the second completion the player is idle and the index does not advance, so
        // playback stopped after two tracks.
        assertTrue(AudioPlayer.getInstance(App.getInstance()).isIdle());
        assertEquals(1, PlayList.getInstance().getIndex());

        dialog.findViewById(R.id.btn_at_10m).performClick();
        assertEquals(high, ((TextView) dialog.findViewById(R.id.btn_at_10m)).getCurrentTextColor());
        // App keeps the sleep timer in a private static field, read here by reflection.
        Timer first = ReflectionHelpers.getStaticField(App.class, "playbackTimer");
        assertTrue(first != null);
        dialog.findViewById(R.id.btn_at_40m).performClick();
        dialog.findViewById(R.id.btn_at_norule).performClick();
        // Choosing btn_at_norule clears the field after btn_at_40m had replaced the 10-minute
        // timer.
        assertTrue(ReflectionHelpers.getStaticField(App.class, "playbackTimer") == null);
        // the 10-minute timer was replaced and cancelled, so it can no longer pause the player
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void leavingTheMainScreenWhileATappedRowLoadsKeepsItSilent() throws Exception {
        // A 1000 ms preparation delay keeps the tapped row loading while the activity is torn
        // down.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        controller.pause().stop().destroy();
        // Two seconds passes the preparation delay; the player must still not be playing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(AudioPlayer.getInstance(App.getInstance()).isPlaying());
    }

    @Test
    public void aCallPausesThePlayingAudioAndItsEndResumesOnlyWhatTheCallPaused() throws Exception {
        AudioPlayer player = AudioPlayer.getInstance(App.getInstance());
        // The TelephonyManager AudioPlayer listens to is taken from its private field, so the
        // shadow's call-state changes reach its listener.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) ReflectionHelpers.getField(player, "telephonyManager"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestSupport.waitFor(player::isPlaying);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        // The call ends, and playback that the call paused resumes.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());
        player.pause();
        // This time the user paused before the call ended, so idle must not restart playback.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.isPlaying());
    }
}
