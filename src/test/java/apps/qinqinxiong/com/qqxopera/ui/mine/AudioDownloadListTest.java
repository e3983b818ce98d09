/*
 * Drives the audio downloads page of the mine tab through three states: queued, finished and
 * deleted. It also provides the static helpers downloads and state, which the other download-list
 * tests import. Before each test a media info provider is installed on ShadowMediaPlayer to record
 * the DataSource the player is handed, so the test can prove that a tap plays the local file.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.download.AudioDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadListTest extends ContentTest {

    /**
     * The last DataSource handed to the shadowed MediaPlayer. It stays null until something
     * prepares a source.
     */
    private DataSource played;

    @Before
    public void recordPlayedSource() {
        // Every source is reported with a 60000 ms duration and no preparation delay, so playback
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played = ds;
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /** The mine tab's downloads list on page 0 (video) or 1 (audio). */
    public static ListView downloads(MainActivity activity, int page) {
        activity.findViewById(R.id.rl_tab_mine).performClick();
        ((TabLayout) activity.findViewById(R.id.tl_mine_fragment)).getTabAt(page).select();
        // Idling lets the pager create and attach the selected page's fragment; getView() below
        // needs that fragment's view to exist.
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.mine_pager);
        // instantiateItem is used to reach the fragment the pager holds for that position.
        return ((DownloadListFragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.download_list_view);
    }

    /**
     * Reads from a laid-out child row rather than the adapter, so callers first wait on
     * getChildCount before they use it.
     */
    static String state(ListView list, int row) {
        return String.valueOf(((TextView) list.getChildAt(row).findViewById(R.id.download_state)).getText());
    }

    @Test
    public void audioDownloadsShowStatePlayAndDelete() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView audios = activity.findViewById(R.id.audio_list_view);
        // Waits until the audio grid has loaded at least one row with a download button.
        TestSupport.waitFor(() -> audios.findViewById(R.id.audio_down) != null);
        ListView list = downloads(activity, 1);

        // queued: the row shows it waiting; deleting it drops the running download
        audios.findViewById(R.id.audio_down).performClick();
        // Runs one main-looper task at a time instead of idling, so the row is caught while still
        // queued, before the download can finish.
        while (list.getAdapter().getCount() == 0) {
            ShadowLooper.getShadowMainLooper().runOneTask();
        }
        MediaModal media = (MediaModal) list.getAdapter().getItem(0);
        // The row may not be laid out yet, so its view is built through the adapter.
        View queued = list.getAdapter().getView(0, null, list);
        assertEquals("等待下载", String.valueOf(((TextView) queued.findViewById(R.id.download_state)).getText()));
        queued.findViewById(R.id.download_delete).performClick();
        // The click drops the task at once, but the list only refreshes after the looper is idled.
        assertNull(AudioDownloadManager.getInstance().getTask(media.nRid));
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(audios.findViewById(R.id.audio_down).isEnabled());

        // downloaded: the file is written, a tap plays it from the list
        audios.findViewById(R.id.audio_down).performClick();
        // The same first grid item is downloaded again, this time to completion, and is saved as
        // its nRid plus ".mp3".
        TestSupport.waitFor(() -> list.getChildCount() == 1 && "已下载".equals(state(list, 0)));
        File file = new File(AppConfig.downloadDir, media.nRid + ".mp3");
        assertTrue(file.isFile());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(media.nRid, PlayList.getInstance().getCurrent().nRid);
        // The player was given the downloaded file's path, not the remote URL.
        assertEquals(DataSource.toDataSource(file.getPath()), played);
        assertTrue(AudioPlayer.getInstance(App.getInstance()).isPlaying());

        // deleted: row and file go, the audio list's download button returns
        assertFalse(audios.findViewById(R.id.audio_down).isEnabled());
        list.getChildAt(0).findViewById(R.id.download_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());
        assertFalse(file.exists());
        assertTrue(audios.findViewById(R.id.audio_down).isEnabled());
    }
}
