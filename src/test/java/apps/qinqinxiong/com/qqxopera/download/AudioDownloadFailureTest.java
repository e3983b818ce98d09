package apps.qinqinxiong.com.qqxopera.download;

import android.os.Looper;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Own class: it watches the main looper, so no activity may post to it. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadFailureTest {

    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = TestSupport.startServer();
    }

    private static MediaModal media(long rid, String file) {
        MediaModal media = new MediaModal();
        media.setNRid(rid);
        media.setNType(1);
        media.setStrUrl(base + "media/" + file);
        return media;
    }

    @Test
    public void aFailureArrivingAfterTheTaskWasRemovedIsDroppedAndTheQueueGoesOn() throws Exception {
        ConfigManager.getInstance().saveBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check", true);
        App.getInstance().initUseTimeTracking();
        TestSupport.waitFor(() -> !ConfigManager.getInstance().getString2("StrQQXConfigGroup", "StrQQXConfigKEY").isEmpty());
        FileUtils.makeDirs(AppConfig.downloadDir);
        MediaModal missing = media(99, "missing.mp3");
        AudioDownloadManager.getInstance().enqueue(missing);
        // the server's 404 is on its way to the main looper (loopj's start, failure and finish
        // messages are queued) when the user removes the task
        long end = System.currentTimeMillis() + 10000;
        while (((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        AudioDownloadManager.getInstance().remove(missing);
        ShadowLooper.idleMainLooper();
        assertNull(AudioDownloadManager.getInstance().getTask(99));

        MediaModal next = media(98, "silence.mp3");
        MediaManager.getInstance().addToDownload(next);
        AudioDownloadManager.getInstance().enqueue(next);
        TestSupport.waitFor(() -> new File(AppConfig.downloadDir, "98.mp3").exists());
    }
}
