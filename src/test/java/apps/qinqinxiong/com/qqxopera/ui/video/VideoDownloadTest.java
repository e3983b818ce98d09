/*
 * Tests video downloads through VideoDownloadManager and the Youku DownLoadManager. A row's
 * download button marks the media downloaded, reports it and disables itself, and later plays use
 * the local copy. Removing a waiting item does not start another download next to the running one,
 * and six downloads queued together all finish. FinishGate blocks every delivery of a finish event
 * so the queue can be inspected while a download is still running. The test must open and
 * unregister the gate in a finally block so later finishes are not held.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.download.VideoDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;

import com.qinqinxiong.apps.qqxopera.R;
import com.youku.cloud.download.DownLoadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

import static apps.qinqinxiong.com.qqxopera.ui.mine.AudioDownloadListTest.downloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest extends ContentTest {

    @Test
    public void rowDownloadFinishesAndALaterPlayTakesTheLocalCopy() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView list = VideoBrowseTest.videoList(main, 0, 3);

        ImageButton down = list.getChildAt(0).findViewById(R.id.v_down);
        down.performClick();
        // The wait ends when MediaManager marks rid 20201 downloaded. By then the manager reports
        // its vId done, and one down report is expected.
        TestSupport.waitFor(() -> MediaManager.getInstance().findByRid(20201).bDown);
        assertTrue(VideoDownloadManager.getInstance().isDone("XQQXV20201"));
        TestSupport.waitFor(() -> YKVideoPlayerTest.reported("down", 20201) == 1);
        // The row's button is looked up again after the update. It must show the done image and be
        // disabled, so the same video cannot be downloaded twice.
        down = list.getChildAt(0).findViewById(R.id.v_down);
        assertEquals(R.mipmap.download_suc, shadowOf(down.getDrawable()).getCreatedFromResId());
        assertFalse(down.isEnabled());

        // a later play takes the downloaded copy: it plays, and with the copy gone the player
        // reports the error and plays the next video
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        YKVideoPlayerActivity activity = Robolectric.buildActivity(YKVideoPlayerActivity.class, play).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1280, activity.player.getVideoWidth());
        File copy = DownLoadManager.getInstance().getDownInfoByVid("XQQXV20201").getFile();
        // With the downloaded file deleted, replaying the same intent fails on the local copy. The
        // player reports one error for 20201 and moves on to 20202, reporting one play of it.
        assertTrue(copy.delete());
        YKVideoPlayerActivity again = Robolectric.buildActivity(YKVideoPlayerActivity.class, play).setup().get();
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> YKVideoPlayerTest.reported("error", 20201) == 1);
        YKVideoPlayerTest.assertPlaying(20202, 1);
        // stepping back to it takes the downloaded copy too
        again.findViewById(R.id.btn_video_play_prev).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> YKVideoPlayerTest.reported("error", 20201) == 2);
    }

    /** Holds the worker that posts a finished video until the test opens the gate. */
    public static class FinishGate {
        /**
         * Counted down once by the test; until then every E_VIDEO_FINISH delivery waits.
         */
        final CountDownLatch open = new CountDownLatch(1);

        @Subscribe
        public void onEvent(EventMessage event) throws InterruptedException {
            // Other event types pass straight through, so only finish deliveries are held.
            if (event.getType() == EventType.E_VIDEO_FINISH) {
                open.await();
            }
        }
    }

    @Test
    public void removingAWaitingVideoKeepsTheRunningDownloadTheOnlyOne() throws Exception {
        // video 0 stays the running download until the check, however fast the engine writes it
        FinishGate gate = new FinishGate();
        EventBus.getDefault().register(gate);
        try {
            // Three media of type 2, with rids 9001 to 9003, are registered for download and then
            // enqueued in order. The first becomes the running download and the other two wait.
            MediaModal[] videos = new MediaModal[3];
            for (int i = 0; i < 3; i++) {
                videos[i] = new MediaModal();
                videos[i].nRid = 9001 + i;
                videos[i].nType = 2;
                videos[i].strUrl = "XQQXV900" + i;
                MediaManager.getInstance().addToDownload(videos[i]);
            }
            VideoDownloadManager manager = VideoDownloadManager.getInstance();
            for (MediaModal video : videos) {
                manager.enqueue(video);
            }
            // Removing the waiting second item must not start the third, so the engine still has
            // no entry for the third vId.
            manager.remove(videos[1]);
            assertNull(DownLoadManager.getInstance().getDownInfoByVid(videos[2].strUrl));
        } finally {
            // Opening the gate in finally releases held finish events even if an assertion above
            // failed.
            gate.open.countDown();
            EventBus.getDefault().unregister(gate);
        }
        // Once the gate is open the queue moves on. 9003 finishes, and 9001, which was running all
        // along, is marked downloaded as well.
        TestSupport.waitFor(() -> MediaManager.getInstance().findByRid(9003).bDown);
        assertTrue(MediaManager.getInstance().findByRid(9001).bDown);
    }

    @Test
    public void videosQueuedTogetherAllFinish() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int page = 0; page < 2; page++) {
            // Three rows on each of the first two pages are queued back to back, six downloads in
            // all.
            GridView list = VideoBrowseTest.videoList(main, page, 3);
            for (int i = 0; i < 3; i++) {
                list.getChildAt(i).findViewById(R.id.v_down).performClick();
            }
        }
        ListView downloads = downloads(main, 0);
        // The download list must show six rows, all in the 已下载 state. Each item is then checked
        // both in MediaManager and as a file on disk known to the engine.
        TestSupport.waitFor(() -> downloads.getCount() == 6 && IntStream.range(0, 6).allMatch(i -> "已下载".equals(
                String.valueOf(((TextView) downloads.getAdapter().getView(i, null, downloads).findViewById(R.id.download_state)).getText()))));
        for (int i = 0; i < 6; i++) {
            MediaModal media = (MediaModal) downloads.getAdapter().getItem(i);
            assertTrue(MediaManager.getInstance().findByRid(media.nRid).bDown);
            assertTrue(DownLoadManager.getInstance().getDownInfoByVid(media.strUrl).getFile().isFile());
        }
    }
}
