/*
 * Exercises AudioDownloadManager when replies arrive out of step with the user's actions. Each
 * test enqueues downloads from the local server and waits until the reply is queued on the main
 * looper. It then pauses or removes a task before the looper handles that reply. Afterwards it
 * checks the task state, the files in downloadDir, MediaManager's bDown flag and the finish events
 * counted on EventBus. The class builds no activity, so the count of queued main-looper messages
 * reflects the download alone.
 */
package apps.qinqinxiong.com.qqxopera.download;

import android.os.Looper;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Own class: it watches the main looper, so no activity may post to it. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadFailureTest {

    /**
     * Base URL returned by the shared server, used to build each media URL.
     */
    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = TestSupport.startServer();
    }

    /**
     * Builds an audio item of type 1 whose URL points at a file served under media/; the rid also
     * names the saved file, for example 98 becomes 98.mp3.
     */
    private static MediaModal media(long rid, String file) {
        MediaModal media = new MediaModal();
        media.setNRid(rid);
        media.setNType(1);
        media.setStrUrl(base + "media/" + file);
        return media;
    }

    /** Waits until the reply of the running download is queued on the main looper (loopj's start, reply and finish messages). */
    private static void awaitQueuedReply() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Three messages are the start, reply and finish of one request; polling stops there or
        // after 10 s, without running the looper, so the reply stays unhandled.
        while (((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Before
    public void consent() throws Exception {
        ConfigManager.getInstance().saveBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check", true);
        App.getInstance().initUseTimeTracking();
        // Waits for the remote config fetch to land first, so its reply is not among the messages
        // awaitQueuedReply counts.
        TestSupport.waitFor(() -> !ConfigManager.getInstance().getString("StrQQXConfigGroup", "StrQQXConfigKEY").isEmpty());
        // The last test deletes the download directory, so each test recreates it.
        FileUtils.makeDirs(AppConfig.downloadDir);
    }

    @Test
    public void aFailureArrivingAfterTheTaskWasRemovedIsDroppedAndTheQueueGoesOn() throws Exception {
        MediaModal missing = media(99, "missing.mp3");
        AudioDownloadManager.getInstance().enqueue(missing);
        // the server's 404 is on its way to the main looper when the user removes the task
        awaitQueuedReply();
        // Removed while the 404 reply is still queued, so the handler that runs next finds no task
        // for rid 99.
        AudioDownloadManager.getInstance().remove(missing);
        ShadowLooper.idleMainLooper();
        // The late failure must neither restore the removed task nor stop the queue, which the
        // second download proves by finishing.
        assertNull(AudioDownloadManager.getInstance().getTask(99));

        MediaModal next = media(98, "silence.mp3");
        // Registered with MediaManager so that findByRid and bDown can track this item.
        MediaManager.getInstance().addToDownload(next);
        AudioDownloadManager.getInstance().enqueue(next);
        TestSupport.waitFor(() -> new File(AppConfig.downloadDir, "98.mp3").exists());
    }

    /** Counts the finished audio downloads posted on the event bus. */
    public static class Finishes {
        /**
         * Package-private counter, read by the test after it has unregistered this listener.
         */
        int count;

        @Subscribe
        public void onEvent(EventMessage event) {
            if (event.getType() == EventType.E_AUDIO_FINISH) {
                count++;
            }
        }
    }

    @Test
    public void aReplyArrivingAfterItsTaskWasPausedLeavesTheNextTaskToItsOwnReply() throws Exception {
        Finishes finishes = new Finishes();
        // Registered before the downloads start, so every E_AUDIO_FINISH from them is counted.
        EventBus.getDefault().register(finishes);
        MediaModal first = media(94, "silence.mp3");
        MediaModal next = media(93, "silence.mp3");
        MediaManager.getInstance().addToDownload(first);
        MediaManager.getInstance().addToDownload(next);
        AudioDownloadManager.getInstance().enqueue(first);
        AudioDownloadManager.getInstance().enqueue(next);
        // Both items are queued; this waits until the first one's reply is pending on the main
        // looper.
        awaitQueuedReply();
        // the pause starts the next task before the first one's reply is handled
        AudioDownloadManager.getInstance().pause(first);
        // Succeeds once rid 93 is marked downloaded, which means the next task ran on its own
        // reply.
        TestSupport.waitFor(() -> MediaManager.getInstance().findByRid(93).bDown);
        // The extra second lets any late work from the paused first task reach the looper; the
        // following idle then handles it.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(finishes);
        // Exactly one finish: rid 93's own. The paused task's queued reply must not produce a
        // second event.
        assertEquals(1, finishes.count);
        // The paused task must not have written its file.
        assertFalse(new File(AppConfig.downloadDir, "94.mp3").exists());
        // The paused task keeps E_PAUSE instead of being moved to finished or failed by its late
        // reply.
        assertEquals(DownloadState.E_PAUSE, AudioDownloadManager.getInstance().getTask(94).downState);
    }

    @Test
    public void aFinishedDownloadWhoseMediaIsNotListedStillFreesTheQueue() throws Exception {
        // Rid 97 is enqueued without addToDownload, so the manager finishes a download whose media
        // MediaManager does not list.
        AudioDownloadManager.getInstance().enqueue(media(97, "silence.mp3"));
        MediaModal listed = media(96, "silence.mp3");
        MediaManager.getInstance().addToDownload(listed);
        AudioDownloadManager.getInstance().enqueue(listed);
        // Rid 96 queued behind it can only complete if finishing the unlisted item still freed the
        // queue.
        TestSupport.waitFor(() -> MediaManager.getInstance().findByRid(96).bDown);
    }

    @Test
    public void aFileThatCannotBeWrittenFailsTheDownload() throws Exception {
        FileUtils.clearDirectory(AppConfig.downloadDir);
        // With the directory gone the download cannot open its output file, so writing fails.
        new File(AppConfig.downloadDir).delete();
        MediaModal media = media(95, "silence.mp3");
        MediaManager.getInstance().addToDownload(media);
        AudioDownloadManager.getInstance().enqueue(media);
        // The task must end in E_FAIL rather than hang.
        TestSupport.waitFor(() -> AudioDownloadManager.getInstance().getTask(95).downState == DownloadState.E_FAIL);
        // A failed write must not mark the item as downloaded.
        assertFalse(MediaManager.getInstance().findByRid(95).bDown);
    }
}
