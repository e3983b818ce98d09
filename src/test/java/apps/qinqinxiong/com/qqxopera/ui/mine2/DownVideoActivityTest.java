/*
 * Drives the downloaded-video screen under Robolectric. The screen starts empty. A download
 * started from the first video page of the main activity appears in that screen as one row.
 * Tapping the row starts the video player for that video and makes it the play queue's current
 * item. The download screen is built before the download begins, so it must pick up the finished
 * download while it is already open.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.video.VideoBrowseTest;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownVideoActivityTest extends ContentTest {

    @Test
    public void aFinishedDownloadIsListedAndATapQueuesTheListAndPlaysIt() throws Exception {
        DownVideoActivity downloads = Robolectric.buildActivity(DownVideoActivity.class).setup().get();
        assertEquals("下载的视频", Mine2ScreensTest.text(downloads, R.id.tv_title_sec));
        ListView rows = downloads.findViewById(R.id.down_video_detail_list);
        // The list must be empty before any download, so the row counted later can only come from
        // the click below.
        assertEquals(0, rows.getAdapter().getCount());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first page is expected to hold three rows, and the third row is downloaded.
        GridView list = VideoBrowseTest.videoList(main, 0, 3);
        list.getChildAt(2).findViewById(R.id.v_down).performClick();
        // The wait polls the adapter of the screen built earlier, so the screen must refresh
        // itself while it stays open.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);

        // The started intent carries the video's vId, and the queue's current rid matches that
        // same row, 20203, so the tap must have queued the list before starting the player.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(YKVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("XQQXV20203", play.getStringExtra("vId"));
        assertEquals(20203, PlayQueue.getInstance().getCurrent().nRid);
    }
}
