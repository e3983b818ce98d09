/*
 * Tests DownTaskActivity, which lists unfinished downloads in a video tab and an audio tab. A
 * video record saved with bDown false, written straight through the DAO, makes the activity show
 * it as paused with its progress bar visible, while the audio tab shows its empty tip. Tapping the
 * row resumes the download. Once the record is marked done, the row leaves the list and the video
 * tab's empty tip appears.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownTaskActivityTest extends ContentTest {

    @Test
    public void tabsListUnfinishedDownloadsAndATapStartsAPausedOne() throws Exception {
        // a video download left unfinished by an earlier run
        App.getDaoSession().insertOrReplace(new MediaModal(20301, "花为媒 全场", "", "", "中国评剧院", 203, 0, 2,
                "XQQXV20301", "01:58:20", false, 1L));
        DownTaskActivity activity = Robolectric.buildActivity(DownTaskActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.down_task_pager);
        assertEquals("视频", pager.getAdapter().getPageTitle(0));
        assertEquals("音频", pager.getAdapter().getPageTitle(1));

        ListView rows = activity.findViewById(R.id.video_downing_list_view);
        View tip = activity.findViewById(R.id.tips_video_no_downing);
        // The tip is hidden because the seeded record gives the video list one row.
        assertEquals(View.GONE, tip.getVisibility());
        View row = rows.getChildAt(0);
        // Row labels carry their 1-based position in the list.
        assertEquals("1. 花为媒 全场", String.valueOf(((TextView) row.findViewById(R.id.download_name)).getText()));
        assertEquals("已暂停", String.valueOf(((TextView) row.findViewById(R.id.download_state)).getText()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tips_audio_no_downing).getVisibility());

        // Tapping a paused row starts its download.
        rows.performItemClick(row, 0, 0);
        // The record is marked done first, and the list refresh follows, so each is polled in
        // turn.
        TestSupport.waitFor(() -> MediaManager.getInstance().findByRid(20301).bDown);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, tip.getVisibility());
    }
}
