/*
 * Drives downloads from the audio tab's list and from the player bar's playlist dialog. A row's
 * download button must show the done icon and disable itself at once. The file is then fetched in
 * the background into downloadDir, the item is marked downloaded and a down report reaches the
 * server. Playing that row afterwards must use the local file instead of the URL. EventBus events
 * are collected so the test can wait for E_AUDIO_FINISH.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;

import com.qinqinxiong.apps.qqxopera.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest extends ContentTest {

    /**
     * Records the type of every EventMessage posted while registered, in order of arrival.
     */
    public static class Events {
        final List<EventType> types = new ArrayList<>();

        @Subscribe
        public void on(EventMessage event) {
            types.add(event.getType());
        }
    }

    @Test
    public void rowDownloadSavesTheFileReportsItAndTheItemThenPlaysFromIt() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab_audio).performClick();
        GridView grid = main.findViewById(R.id.audio_pager).findViewById(R.id.audio_list_view);
        // The list loads from the server in the background; five rows means the load has finished
        // and been bound.
        TestSupport.waitFor(() -> grid.getCount() == 5);

        ImageButton down = grid.getChildAt(0).findViewById(R.id.audio_down);
        down.performClick();
        // The icon and the enabled state change synchronously on click, before the download
        // completes.
        assertEquals(R.mipmap.download_suc, shadowOf(down.getDrawable()).getCreatedFromResId());
        assertFalse(down.isEnabled());
        // Saved files are named by the media rid, here 10201 for the first row.
        File file = new File(AppConfig.downloadDir, "10201.mp3");
        TestSupport.waitFor(() -> events.types.contains(EventType.E_AUDIO_FINISH));
        // Matching byte length with the served file shows the whole body was written.
        assertEquals(new File("stubs/server/media/silence.mp3").length(), file.length());
        assertTrue(MediaManager.getInstance().findByRid(10201).bDown);
        // The server logs the download report with the item id as a JSON pair, so a substring
        // match is enough.
        assertTrue(TestSupport.reports().contains("\"down\",\"id\":\"10201\""));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // After download the player's data source is the local file path rather than the server
        // URL.
        assertEquals(DataSource.toDataSource(file.getPath()).toString(), shadowOf(AudioPlayTest.mediaPlayer()).getDataSource().toString());

        // with ads on, the ad stand-in has no ad: the download goes ahead
        AppConfig.adEnable = true;
        // Stores a use time equal to adDelayMinutes, so the ad delay counts as already reached.
        ConfigManager.getInstance().saveLong("StrQQXConfigGroup", "StrQqxOperaUseTimeKey", AppConfig.adDelayMinutes);
        // Ad init must succeed for the ad branch of the download button to run at all.
        assertTrue(App.getAppInstance().initTTAd());
        View second = grid.getChildAt(1).findViewById(R.id.audio_down);
        second.performClick();
        // The button is disabled even when the download goes through the ad path.
        assertFalse(second.isEnabled());
        TestSupport.waitFor(() -> new File(AppConfig.downloadDir, "10202.mp3").exists());

        // from the player bar's playlist
        main.findViewById(R.id.btn_audio_play_list).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_playlist);
        // The playlist dialog's rows are created only after the looper runs, so getChildAt needs
        // this idle.
        ShadowLooper.idleMainLooper();
        // Row 2 of the playlist is the third item, which saves as 10203.mp3.
        ImageButton third = list.getChildAt(2).findViewById(R.id.audio_down);
        third.performClick();
        assertEquals(R.mipmap.download_suc, shadowOf(third.getDrawable()).getCreatedFromResId());
        TestSupport.waitFor(() -> new File(AppConfig.downloadDir, "10203.mp3").exists());
    }
}
