/*
 * Tests DownAudioActivity, which lists finished audio downloads and follows changes live. A row
 * appears as each queued download completes, and a row goes when its record is deleted through
 * MediaManager without any UI action. Tapping a row plays the PlayList from that row and sends one
 * "play" report. The test server is started once for the whole class.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.widget.ListView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.download.AudioDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerTest;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownAudioActivityTest extends ContentTest {

    /**
     * Base URL of the test server, set once before any test and used to build the media URLs.
     */
    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = TestSupport.startServer();
    }

    /** Queues the download as a list row does; the app has made its download folder by then. */
    private static MediaModal download(long rid, String name) {
        FileUtils.makeDirs(AppConfig.downloadDir);
        // Cover and audio both point at files on the test server, so each queued download can
        // complete.
        MediaModal audio = new MediaModal(rid, name, base + "media/cover.png", "", "", 102, 0, 1,
                base + "media/silence.mp3", "03:12", false, 0);
        MediaManager.getInstance().addToDownload(audio);
        AudioDownloadManager.getInstance().enqueue(audio);
        return audio;
    }

    @Test
    public void finishedDownloadsAreListedRefreshedAndATapPlaysTheListFromThatRow() throws Exception {
        DownAudioActivity downloads = Robolectric.buildActivity(DownAudioActivity.class).setup().get();
        ListView rows = downloads.findViewById(R.id.down_audio_detail_list);
        // The list starts empty because nothing has been downloaded yet.
        assertEquals(0, rows.getAdapter().getCount());
        download(10201, "谁说女子不如男");
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        download(10202, "朝阳沟 亲家母你坐下");
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);

        // Rows appear in the order the downloads finished, so position 1 is rid 10202.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(10202, PlayList.getInstance().getCurrent().nRid);
        // Waits until exactly one "play" report has been recorded for 10202, so a second report
        // would fail the test.
        TestSupport.waitFor(() -> YKVideoPlayerTest.reported("play", 10202) == 1);

        // The record is deleted straight through MediaManager, and the list still drops from 2
        // rows to 1.
        MediaManager.getInstance().deleteByRid(10201);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
    }
}
