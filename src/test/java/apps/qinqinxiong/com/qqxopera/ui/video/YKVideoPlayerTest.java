/*
 * Exercises YKVideoPlayerActivity and the YoukuPlayer it holds. A row tap starts the activity with
 * the row's vId, its controls step through PlayQueue, completion advances to the next video, and
 * back finishes. The player's own calls change its state and position. reported counts the plays,
 * errors and downloads recorded by the server and is shared with the download tests; assertPlaying
 * pairs the queue's current item with an exact play count. Timed behaviour is driven by idling the
 * main looper for a set time.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.ad.tt.BannerAdView;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.modal.HistoryManager;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;

import com.qinqinxiong.apps.qqxopera.R;
import com.youku.cloud.player.YoukuPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YKVideoPlayerTest extends ContentTest {

    /** How many reports of this act and media id the server has recorded. */
    public static int reported(String act, long id) {
        try {
            String all = TestSupport.reports();
            String one = "{\"act\":\"" + act + "\",\"id\":\"" + id + "\"}";
            // Counts the exact JSON text of one report by how much the log shrinks when every copy
            // is removed. For example, if the log holds the entry twice, it shrinks by twice the
            // entry's length, giving 2. The match needs the server to write act before id, with no
            // spaces and with the id quoted.
            return (all.length() - all.replace(one, "").length()) / one.length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The video is the queue's current item and its play is reported for the given time. */
    static void assertPlaying(long rid, int times) throws Exception {
        assertEquals(rid, PlayQueue.getInstance().getCurrent().nRid);
        // Play reports can lag, so the count is polled. The count is exact, so an extra play never
        // satisfies the wait.
        TestSupport.waitFor(() -> reported("play", rid) == times);
    }

    @Test
    public void rowTapPlaysTheVideoControlsWalkTheQueueCompletionAdvancesAndBackFinishes() throws Exception {
        // ads on, so the banner and full-screen paths run against the stand-in's "no ad"
        TestSupport.waitFor(() -> !ConfigManager.getInstance().getString("StrQQXConfigGroup", "StrQQXConfigKEY").isEmpty());
        ConfigManager.getInstance().saveLong("StrQQXConfigGroup", "StrQqxOperaUseTimeKey", AppConfig.adDelayMinutes);
        AppConfig.adEnable = AppConfig.bannerEnabled = AppConfig.insertEnabled = true;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView list = VideoBrowseTest.videoList(main, 0, 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("XQQXV20202", intent.getStringExtra("vId"));

        ActivityController<YKVideoPlayerActivity> controller = Robolectric.buildActivity(YKVideoPlayerActivity.class, intent).setup();
        YKVideoPlayerActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(1280, activity.player.getVideoWidth());
        // On opening, the ad cover is hidden and the video heads the history. A banner is attached
        // as the decor view's second child but stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_cover).getVisibility());
        assertEquals(20202, HistoryManager.getInstance().getHistory().get(0).nRid);
        View banner = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(1);
        assertTrue(banner instanceof BannerAdView);
        assertEquals(View.GONE, banner.getVisibility());

        // a tap on the player shows the controls, with previous and next
        View prev = activity.findViewById(R.id.btn_video_play_prev);
        View next = activity.findViewById(R.id.btn_video_play_next);
        assertEquals(View.GONE, next.getVisibility());
        ((ViewGroup) activity.findViewById(R.id.demo_cloud_screen_player_container_view_full)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // Next and previous move one step through the queue. The counts are exact: 20202 still has
        // one report after stepping back, and 20203 reaches two once completion plays it again.
        next.performClick();
        assertPlaying(20203, 1);
        prev.performClick();
        assertPlaying(20202, 1);

        // completion plays the next one
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertPlaying(20203, 2);

        // The log is cleared so the check below sees only what closing the player logs. That
        // includes the full-screen ad attempt, which is recorded under MobclickAgent.
        ShadowLog.clear();
        activity.findViewById(R.id.btn_video_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event TT_INSERT: no ad")));
    }

    @Test
    public void playerCallsWorkOnTheEngine() {
        Intent intent = new Intent(App.getInstance(), YKVideoPlayerActivity.class).putExtra("vId", "XQQXV20201");
        YKVideoPlayerActivity activity = Robolectric.buildActivity(YKVideoPlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        YoukuPlayer player = activity.player;
        ViewGroup container = activity.findViewById(R.id.demo_cloud_screen_player_container_view_full);

        // A fresh player starts windowed with its controls hidden.
        assertFalse(player.isFullScreen());
        assertFalse(player.isControlVisible());
        player.setFullScreen(true);
        assertTrue(player.isFullScreen());
        assertEquals(1, container.getChildCount()); // the activity puts the player view back into its container
        player.setLockScreen(true);
        assertTrue(player.isLockScreen());
        assertTrue(player.isBackButtonVisible());
        player.setBackButtonVisible(false);
        assertFalse(player.isBackButtonVisible());
        player.setFullScreenButtonVisible(false);
        assertFalse(player.isFullScreenButtonVisible());
        // The activity's own next button follows the player's control visibility, shown and hidden
        // with it.
        player.setControlVisible(true);
        assertTrue(player.isControlVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_video_play_next).getVisibility());
        player.setControlVisible(false);
        assertFalse(player.isControlVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_video_play_next).getVisibility());

        // While paused, the position stays put over five seconds. After seeking to 30000 ms and
        // starting, five seconds of looper time move it to exactly 35000, so the engine's clock
        // follows the looper.
        player.pause();
        int at = player.getCurrentPosition();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(at, player.getCurrentPosition());
        player.seekTo(30000);
        assertEquals(30000, player.getCurrentPosition());
        player.start();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(35000, player.getCurrentPosition());
    }
}
