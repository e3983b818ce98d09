/*
 * Tests the video downloads page, which is backed by the DownLoadManager engine. It downloads the
 * first grid video, finds the saved file through the engine by the video id kept in strUrl, and
 * checks that a tap opens YKVideoPlayerActivity with that id and makes the video current in
 * PlayQueue. Deleting the row re-enables the grid's download button and removes the file. A second
 * download then succeeds, which shows the engine no longer holds the old entry.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;

import com.qinqinxiong.apps.qqxopera.R;
import com.youku.cloud.download.DownLoadManager;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadListTest extends ContentTest {

    @Test
    public void videoDownloadsOpenThePlayerAndDeleteTheirFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView videos = activity.findViewById(R.id.video_list_view);
        // Waits until the video grid has loaded a row with a download button.
        TestSupport.waitFor(() -> videos.findViewById(R.id.v_down) != null);
        ListView list = downloads(activity, 0);

        videos.findViewById(R.id.v_down).performClick();
        TestSupport.waitFor(() -> list.getChildCount() == 1 && "已下载".equals(state(list, 0)));
        MediaModal media = (MediaModal) list.getAdapter().getItem(0);
        // For videos, strUrl holds the id the engine files downloads under, so the file is looked
        // up by that id.
        File file = DownLoadManager.getInstance().getDownInfoByVid(media.strUrl).getFile();
        assertTrue(file.isFile());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YKVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the video id through the "vId" extra.
        assertEquals(media.strUrl, player.getStringExtra("vId"));
        assertEquals(media.nRid, PlayQueue.getInstance().getCurrent().nRid);

        assertFalse(videos.findViewById(R.id.v_down).isEnabled());
        list.getChildAt(0).findViewById(R.id.download_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());
        assertTrue(videos.findViewById(R.id.v_down).isEnabled());
        // The row goes once the looper is idled, but the file is removed asynchronously, so its
        // absence is polled.
        TestSupport.waitFor(() -> !file.exists());

        // the engine forgot it too, so it downloads again
        videos.findViewById(R.id.v_down).performClick();
        TestSupport.waitFor(() -> list.getChildCount() == 1 && "已下载".equals(state(list, 0)) && file.isFile());
    }
}
