/*
 * Queues three audio downloads against the test server and waits until none of them still shows as
 * waiting. The download whose URL points at a missing file must end as failed, while the other two
 * finish. It then checks that each saved file is named from its nRid plus an extension taken from
 * its URL, and deletes every row until the list is empty.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.widget.ListView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.download.AudioDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static apps.qinqinxiong.com.qqxopera.ui.mine.AudioDownloadListTest.downloads;
import static apps.qinqinxiong.com.qqxopera.ui.mine.AudioDownloadListTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** In a class of its own: the download managers and the event bus keep state in statics. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadFileTest extends ContentTest {

    /** A failed download shows so; delete removes the file under the name its URL gave it. */
    @Test
    public void failedRowShowsAndDeleteFindsFileByUrl() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = downloads(activity, 1);
        String base = System.getProperty("qqxopera.server");
        // The first URL ends its query in ".m4a", the second has no audio extension, and the third
        // names a file the server lacks. The expected files 90.m4a and 91.aac show the extension
        // comes from the URL's tail, with ".aac" used when there is none.
        String[] urls = {base + "media/cover.png?a.m4a", base + "media/cover.png", base + "media/none.mp3"};
        for (int i = 0; i < urls.length; i++) {
            MediaModal media = new MediaModal();
            // The rids 90, 91 and 92 tie each row to its URL, so the check below picks each row's
            // expected state by nRid instead of relying on list order.
            media.nRid = 90 + i;
            media.nType = 1;
            media.strUrl = urls[i];
            MediaManager.getInstance().addToDownload(media);
            AudioDownloadManager.getInstance().enqueue(media);
        }
        // Passes only when all three rows are laid out and none of them still shows the waiting
        // text.
        TestSupport.waitFor(() -> list.getChildCount() == 3 && !(state(list, 0) + state(list, 1) + state(list, 2)).contains("等待下载"));
        for (int i = 0; i < 3; i++) {
            assertEquals(((MediaModal) list.getAdapter().getItem(i)).nRid == 92 ? "下载失败" : "已下载", state(list, i));
        }
        File m4a = new File(AppConfig.downloadDir, "90.m4a");
        File aac = new File(AppConfig.downloadDir, "91.aac");
        assertTrue(m4a.isFile() && aac.isFile());
        // Always deletes the top row, then idles the looper so the list has rebuilt before the
        // next getChildAt(0). The failed row is removed too, and the loop ends when the list is
        // empty.
        while (list.getChildCount() > 0) {
            list.getChildAt(0).findViewById(R.id.download_delete).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(m4a.exists() || aac.exists());
    }
}
