/*
 * Checks the two video tabs of the main screen. Each tab has five pages: four category lists and a
 * 分类 page of collections. The list pages fill from the server and load more at the end, and pages
 * rebuilt by the system keep their settings. page and videoList are shared helpers that other
 * tests use to reach a loaded video list: they select the outer tab in view_main first and then
 * the inner page in video_pager. Each step idles the main looper so the pager has attached a
 * fragment before it is looked up.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioListFragment;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest extends ContentTest {

    /** Selects a page of a pager and returns its fragment (FragmentPagerAdapter tags them by pager id and position). */
    static Fragment page(FragmentManager fm, ViewPager pager, int position) {
        // The fragment is added only once the pager lays out the selected page, so the lookup must
        // follow the idle. A page that was never created gives null.
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** The list of a page of the 看戏 tab, once its first reply has filled it with count rows. */
    public static GridView videoList(MainActivity main, int position, int count) throws InterruptedException {
        // The outer tab is always the first one; position picks the inner category page. The wait
        // needs an exact row count, so a page holding any other number of rows never satisfies it.
        Fragment tab = page(main.getSupportFragmentManager(), main.findViewById(R.id.view_main), 0);
        GridView list = page(tab.getChildFragmentManager(), tab.getView().findViewById(R.id.video_pager), position)
                .getView().findViewById(R.id.video_list_view);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** Checks a tab's titles and list ids, and its 分类 page's collections. */
    private static void checkTab(MainActivity main, int tab, int pagerId, String[] titles, int[] cids, String collection) throws Exception {
        Fragment fragment = page(main.getSupportFragmentManager(), main.findViewById(R.id.view_main), tab);
        ViewPager pager = fragment.getView().findViewById(pagerId);
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            Fragment list = page(fragment.getChildFragmentManager(), pager, i);
            // Pages 0 to 3 are VideoListFragment instances whose cid must match cids in order.
            // Page 4 is the collection page, expected to hold two collections, with the first
            // named as given and holding two videos.
            if (i < 4) {
                assertEquals(cids[i], ((VideoListFragment) list).cid);
            } else {
                GridView grid = list.getView().findViewById(R.id.vc_list);
                TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
                View row = grid.getAdapter().getView(0, null, grid);
                assertEquals(collection, text(row, R.id.vc_name));
                assertEquals("2个视频", text(row, R.id.collect_cnt));
            }
        }
    }

    @Test
    public void tabsListTheirCategoriesPageOnAtTheEndAndShowCollections() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        checkTab(main, 0, R.id.video_pager, new String[]{"豫剧", "京剧", "梨园春", "评剧", "分类"},
                new int[]{202, 201, 220, 203}, "豫剧名家名段");

        GridView list = videoList(main, 0, 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1. 花木兰 全场", text(row, R.id.v_name));
        // The time line pads the performer and the duration with two spaces on each side.
        assertEquals("  河南豫剧院 01:52:10  ", text(row, R.id.video_time));

        // 梨园春 has six videos: a page of five, and scrolling to the end loads the sixth
        GridView paged = videoList(main, 2, 5);
        // Selecting the last of the five rows and then reporting an idle scroll state is what
        // triggers the next page request.
        paged.setSelection(4);
        ShadowLooper.idleMainLooper();
        shadowOf(paged).getOnScrollListener().onScrollStateChanged(paged, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> paged.getAdapter().getCount() == 6);
        assertEquals("6. 梨园春 擂台赛 第六期", text(paged.getAdapter().getView(5, null, paged), R.id.v_name));

        // The third outer tab holds the other kind of video, with its own pager id and category
        // ids.
        checkTab(main, 2, R.id.ovideo_pager, new String[]{"小品", "相声", "二人转", "广场舞", "分类"},
                new int[]{301, 302, 303, 306}, "小品合集");
    }

    @Test
    public void pagesRecreatedByTheSystemKeepTheirCategoryAndType() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment tab = page(controller.get().getSupportFragmentManager(), controller.get().findViewById(R.id.view_main), 0);
        // Opening tab 0's collection page and then switching to the audio tab gives all three
        // kinds of page a fragment. Recreation restores each fragment by its tag, so each must
        // rebuild its cid, collection list or categoryId from what it saved.
        page(tab.getChildFragmentManager(), tab.getView().findViewById(R.id.video_pager), 4);
        page(controller.get().getSupportFragmentManager(), controller.get().findViewById(R.id.view_main), 1);
        controller.recreate();

        FragmentManager fm = controller.get().getSupportFragmentManager();
        Fragment video = fm.findFragmentByTag("android:switcher:" + R.id.view_main + ":0");
        assertEquals(202, ((VideoListFragment) video.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.video_pager + ":0")).cid);
        GridView collections = video.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.video_pager + ":4").getView().findViewById(R.id.vc_list);
        TestSupport.waitFor(() -> collections.getAdapter().getCount() == 2);
        assertEquals("豫剧名家名段", text(collections.getAdapter().getView(0, null, collections), R.id.vc_name));
        Fragment audio = fm.findFragmentByTag("android:switcher:" + R.id.view_main + ":1");
        // The audio tab's first page must come back with category 102.
        assertEquals(102, ((AudioListFragment) audio.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.audio_pager + ":0")).categoryId);
    }
}
