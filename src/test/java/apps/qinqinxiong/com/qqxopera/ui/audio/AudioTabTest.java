/*
 * Robolectric tests for the audio tab. The first test pages through a category list: the first
 * page loads 5 rows and a swipe up loads more, to 7. It then opens a collection from pager page 4
 * into AudioDetailActivity, whose play-all button fills the PlayList singleton and starts
 * AudioPlayer. The second test seeds DiskCache with a stale copy of a list page and checks that
 * the stale copy and the fresh one that follows are not both appended. Loading is asynchronous
 * throughout, so each step polls with TestSupport.waitFor before it asserts.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.URL_TYPE;
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.utils.cache.DiskCache;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTabTest extends ContentTest {

    /**
     * Builds the row through the adapter with a null convertView, so the row need not be laid out
     * or attached to the list. The label's CharSequence is turned into a String for assertEquals.
     */
    static String text(AbsListView list, int position, int id) {
        return String.valueOf(((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText());
    }

    /** A finger drag upwards over the list, as when scrolling to its end. */
    public static void swipeUp(View v) {
        // Every event uses the same down time and event time. The finger goes down at y=200, moves
        // through 180, 160 and on to 40 in steps of 20 (eight moves), and lifts at 40, a 160-pixel
        // drag upward.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int y = 180; y >= 40; y -= 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 40, 0));
    }

    @Test
    public void categoryPagesListAndPageOnAndTheCollectionPageOpensADetailThatPlaysAll() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab_audio).performClick();
        ViewPager pager = main.findViewById(R.id.audio_pager);
        assertEquals("评剧", String.valueOf(pager.getAdapter().getPageTitle(2)));
        GridView opera = pager.getChildAt(0).findViewById(R.id.audio_list_view);
        // The first page arrives asynchronously, so the count is polled until it reaches 5.
        TestSupport.waitFor(() -> opera.getCount() == 5);
        assertEquals("1. 谁说女子不如男", text(opera, 0, R.id.audio_name));
        // The swipe asks for the next page, which brings the count from 5 to 7. Row numbering
        // carries on across pages, so row index 6 is labelled "7.".
        swipeUp(opera);
        TestSupport.waitFor(() -> opera.getCount() == 7);
        assertEquals("7. 五世请缨 老太君", text(opera, 6, R.id.audio_name));

        // The collections list exists only once the pager has built page 4, so the wait checks for
        // null before it reads the count.
        pager.setCurrentItem(4);
        TestSupport.waitFor(() -> pager.findViewById(R.id.ac_list) != null && ((GridView) pager.findViewById(R.id.ac_list)).getCount() == 2);
        GridView collections = pager.findViewById(R.id.ac_list);
        assertEquals("常香玉唱腔选", text(collections, 0, R.id.vc_name));
        assertEquals("3首戏曲", text(collections, 0, R.id.collect_cnt));
        // Under Robolectric the click only records the intent, so the detail activity is built by
        // hand from that same intent.
        collections.performItemClick(collections.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), detail.getComponent().getClassName());

        AudioDetailActivity activity = Robolectric.buildActivity(AudioDetailActivity.class, detail).setup().get();
        assertEquals("常香玉唱腔选", ((TextView) activity.findViewById(R.id.tv_title_sec)).getText().toString());
        assertEquals("共3首", ((TextView) activity.findViewById(R.id.tv_header_cnt)).getText().toString());
        assertEquals("豫剧大师常香玉的经典唱段", ((TextView) activity.findViewById(R.id.tv_header_desc)).getText().toString());
        TestSupport.waitFor(() -> activity.adapter.getCount() == 3);
        activity.findViewById(R.id.btn_play_all).performClick();
        // After play-all, the current media is the one named here and the PlayList holds all 3 of
        // the collection's items.
        assertEquals("花木兰 刘大哥讲话理太偏", PlayList.getInstance().getCurrent().strName);
        assertEquals(3, PlayList.getInstance().getMedias().size());
        // Playback starts asynchronously, so the player state is polled.
        TestSupport.waitFor(() -> AudioPlayer.getInstance(activity).isPlaying());
    }

    @Test
    public void aPageWhoseCachedCopyHasExpiredIsAddedOnceWhenTheFreshCopyFollows() throws Exception {
        // Fetches the same page live from the test server and stores its bytes under group
        // "HTTP_DADA" with both numeric arguments 0. Judging by the later wait on isExpired, an
        // entry stored this way counts as expired.
        String url = UrlBuilder.buildUrl(URL_TYPE.E_LIST, 102, 1);
        try (InputStream in = new URL(url).openStream()) {
            DiskCache.getInstance().put("HTTP_DADA", 0, 0, url, in.readAllBytes());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab_audio).performClick();
        GridView opera = main.findViewById(R.id.audio_pager).findViewById(R.id.audio_list_view);
        TestSupport.waitFor(() -> opera.getCount() == 5);
        swipeUp(opera);
        // Waits until the app has re-fetched the page and replaced the expired entry, then idles
        // the main looper so the list update is delivered. The expected 7 is 5 plus 2; adding the
        // page from both the cached and the fresh copy would give 9.
        TestSupport.waitFor(() -> !DiskCache.getInstance().isExpired("HTTP_DADA", url));
        ShadowLooper.idleMainLooper();
        assertEquals(7, opera.getCount());
    }
}
