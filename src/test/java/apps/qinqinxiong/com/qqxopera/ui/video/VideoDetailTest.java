/*
 * Follows a collection from the 分类 page of the first video tab into VideoDetailActivity. It checks
 * that both the play-all button and a row tap start the player with the collection queued.
 * assertPlays ties the player intent's vId to the play queue's current rid, so starting the player
 * with a wrong or unqueued item fails.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest extends ContentTest {

    private static void assertPlays(Intent intent, String vid, long rid) {
        assertEquals(YKVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vid, intent.getStringExtra("vId"));
        assertEquals(rid, PlayQueue.getInstance().getCurrent().nRid);
    }

    @Test
    public void collectionTapOpensItsDetailWhosePlayAllAndRowsPlayThroughTheQueue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_main + ":0");
        GridView collections = VideoBrowseTest.page(tab.getChildFragmentManager(), tab.getView().findViewById(R.id.video_pager), 4)
                .getView().findViewById(R.id.vc_list);
        TestSupport.waitFor(() -> collections.getAdapter().getCount() == 2);
        // Tapping the second collection makes the main activity start the detail screen. The test
        // captures that intent and builds the activity from it.
        collections.performItemClick(collections.getChildAt(1), 1, 1);

        Intent open = shadowOf(main).getNextStartedActivity();
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        assertEquals("京剧经典全剧", String.valueOf(((TextView) detail.findViewById(R.id.tv_title_sec)).getText()));
        // The header shows the collection's title and its episode count, two here.
        assertEquals("共2集", String.valueOf(((TextView) detail.findViewById(R.id.tv_header_cnt)).getText()));
        GridView list = detail.findViewById(R.id.video_detail_list_view);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3); // the header row and two videos

        // Play all starts at the first episode, rid 200201.
        detail.findViewById(R.id.btn_play_all).performClick();
        assertPlays(shadowOf(detail).getNextStartedActivity(), "XQQXV200201", 200201);

        // the second row below the header
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertPlays(shadowOf(detail).getNextStartedActivity(), "XQQXV200202", 200202);
    }
}
