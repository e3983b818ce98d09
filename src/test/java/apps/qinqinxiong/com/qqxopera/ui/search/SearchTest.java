/*
 * Covers the search flow against the test server. The main screen's search bar opens the hot-key
 * screen, and a typed keyword or a tapped hot key opens SearchResultActivity and is reported to
 * the server. The result screen's three pager tabs load results by type, with paging, audio play
 * in place, video play through the queue, downloads and a retry after a failed page. The helpers
 * build result rows straight from an adapter, read the server's recorded reports as JSON, and
 * select a pager tab before returning its grid. Waits poll because replies arrive on other
 * threads.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.TestSupport;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioTabTest;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;

import com.qinqinxiong.apps.qqxopera.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ContentTest {

    /**
     * Asks the adapter for a fresh view at the position instead of reading a laid-out child, so
     * rows that are off screen can still be checked.
     */
    private static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(AbsListView list, int position, int id) {
        return String.valueOf(((TextView) row(list, position).findViewById(id)).getText());
    }

    /** Whether the server recorded a report act whose field has the value. */
    private static boolean reported(String act, String field, String value) {
        try {
            // Parses the report log as an object with a "list" array and scans every entry. A
            // parse failure becomes an AssertionError so the test fails with the cause.
            JSONArray list = new JSONObject(TestSupport.reports()).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject report = list.getJSONObject(i);
                if (act.equals(report.getString("act")) && value.equals(report.optString(field))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the result screen directly, putting the keyword in the search_key extra, which is the
     * same extra SearchActivity sets.
     */
    private static SearchResultActivity results(String key) {
        return Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(App.getInstance(), SearchResultActivity.class).putExtra("search_key", key)).setup().get();
    }

    private static GridView tab(SearchResultActivity activity, int position) throws Exception {
        ViewPager pager = activity.findViewById(R.id.search_result_pager);
        // Selecting the page and idling the looper lets the pager create and attach that tab's
        // fragment. The grid is then read from the fragment the adapter returns for the position,
        // which must already have a view.
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return ((SearchResultPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.search_result_grid_view);
    }

    @Test
    public void searchBarOpensHotKeysAndAKeywordOrHotKeyIsReportedAndSearched() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        GridView keys = search.findViewById(R.id.sk_grid_view);
        // Hot keys arrive asynchronously. At least eight are expected, shown in two columns.
        TestSupport.waitFor(() -> keys.getCount() >= 8);
        assertEquals(2, keys.getNumColumns());
        CharSequence first = ((TextView) row(keys, 0).findViewById(R.id.tv_search_key)).getText();
        assertEquals("1. 花木兰", first.toString());
        // The "1." numbering prefix, the first two characters, carries a grey ForegroundColorSpan
        // that ends at index 2, so the key text after it keeps its normal colour.
        ForegroundColorSpan grey = ((Spanned) first).getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#AAAAAA"), grey.getForegroundColor());
        assertEquals(2, ((Spanned) first).getSpanEnd(grey));

        // With the input still empty, the search button starts nothing.
        search.findViewById(R.id.btn_search).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search_input)).setText(" 朝阳沟 ");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("朝阳沟", shadowOf(search).getNextStartedActivity().getStringExtra("search_key"));
        // Tapping the third hot key searches for it directly, with no typing.
        keys.performItemClick(keys.getChildAt(2), 2, 2);
        Intent hot = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("贵妃醉酒", hot.getStringExtra("search_key"));
        // Both the typed keyword and the hot key must show up on the server as addkey reports.
        TestSupport.waitFor(() -> reported("addkey", "key", "朝阳沟") && reported("addkey", "key", "贵妃醉酒"));
    }

    @Test
    public void resultTabsListByTypeAndANewKeywordReloadsThem() throws Exception {
        SearchResultActivity activity = results("擂台");
        GridView watch = tab(activity, 0);
        // The video tab loads results in pages of five. The sixth result appears only after an
        // upward swipe to the end, and this tab keeps the audio play control hidden.
        TestSupport.waitFor(() -> watch.getCount() == 5);
        AudioTabTest.swipeUp(watch);
        TestSupport.waitFor(() -> watch.getCount() == 6);
        assertEquals("6. 梨园春 擂台赛 第六期", text(watch, 5, R.id.v_name));
        assertEquals(View.GONE, ((View) watch.getParent()).findViewById(R.id.search_audio_play_control).getVisibility());

        EditText input = activity.findViewById(R.id.et_search_input);
        // An empty keyword shows a toast and starts no new search.
        input.setText("");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
        // A new keyword reloads the already-open video tab in place, leaving one result. The audio
        // tab then shows two results with its play control visible, and the third tab shows three.
        input.setText("马");
        activity.findViewById(R.id.btn_search).performClick();
        TestSupport.waitFor(() -> watch.getCount() == 1);
        assertEquals("1. 马金凤 穆桂英挂帅 舞台版", text(watch, 0, R.id.v_name));
        GridView listen = tab(activity, 1);
        TestSupport.waitFor(() -> listen.getCount() == 2);
        assertEquals(View.VISIBLE, ((View) listen.getParent()).findViewById(R.id.search_audio_play_control).getVisibility());
        GridView hot = tab(activity, 2);
        TestSupport.waitFor(() -> hot.getCount() == 3);
        assertEquals("1. 五官争功", text(hot, 0, R.id.v_name));
    }

    @Test
    public void audioResultPlaysInPlaceAndVideoResultOpensThePlayerWithTheResultsQueued() throws Exception {
        SearchResultActivity activity = results("常香玉");
        GridView listen = tab(activity, 1);
        TestSupport.waitFor(() -> listen.getCount() == 5);
        // Tapping an audio result loads all five results into PlayList and makes the tapped one
        // current. Playback starts inside this activity; no other screen is opened.
        listen.performItemClick(listen.getChildAt(1), 1, 1);
        assertEquals(5, PlayList.getInstance().getMedias().size());
        assertEquals("秦香莲 见皇姑", PlayList.getInstance().getCurrent().strName);
        TestSupport.waitFor(() -> AudioPlayer.getInstance(activity).isPlaying());

        GridView watch = tab(activity, 0);
        TestSupport.waitFor(() -> watch.getCount() == 1);
        // A video result instead opens the player and queues the results in PlayQueue, whose
        // current item's strUrl equals the vId sent to the player.
        watch.performItemClick(watch.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(YKVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("XQQXV200101", play.getStringExtra("vId"));
        assertEquals("XQQXV200101", PlayQueue.getInstance().getCurrent().strUrl);
    }

    @Test
    public void downloadingAResultSavesAudioAndQueuesVideo() throws Exception {
        SearchResultActivity activity = results("花木兰");
        GridView listen = tab(activity, 1);
        TestSupport.waitFor(() -> listen.getCount() == 2);
        ImageButton audio = listen.getChildAt(1).findViewById(R.id.audio_down);
        // The audio download button switches to the done image at once. The file itself appears
        // later in AppConfig.downloadDir, so the test waits for it.
        audio.performClick();
        assertEquals(R.mipmap.download_suc, shadowOf(audio.getDrawable()).getCreatedFromResId());
        TestSupport.waitFor(() -> new File(AppConfig.downloadDir, "100101.mp3").exists());

        GridView watch = tab(activity, 0);
        TestSupport.waitFor(() -> watch.getCount() == 2);
        ImageButton video = watch.getChildAt(0).findViewById(R.id.v_down);
        // A video download marks the media downloaded in MediaManager and sends a down report
        // carrying its id.
        video.performClick();
        assertEquals(R.mipmap.download_suc, shadowOf(video.getDrawable()).getCreatedFromResId());
        TestSupport.waitFor(() -> MediaManager.getInstance().findByRid(20201).bDown);
        assertTrue(reported("down", "id", "20201"));
    }

    @Test
    public void aPageThatFailedLoadsOnTheNextScrollAndARecreatedTabKeepsItsKeywordAndType() throws Exception {
        // The server address is read from this system property. Pointing it elsewhere makes the
        // first page request fail with the 获取数据失败 toast, and the old value is restored before the
        // retry.
        String server = System.getProperty("qqxopera.server");
        System.setProperty("qqxopera.server", "http://127.0.0.1:9/");
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(App.getInstance(), SearchResultActivity.class).putExtra("search_key", "擂台")).setup();
        GridView watch = tab(controller.get(), 0);
        TestSupport.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("qqxopera.server", server);
        // An idle scroll state makes the tab request its failed page again, so the page loads once
        // the server is reachable.
        shadowOf(watch).getOnScrollListener().onScrollStateChanged(watch, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> watch.getCount() == 5);

        // After recreation, the pager's first fragment is found by the tag FragmentPagerAdapter
        // gives it. It must reload with the same keyword and type to show the same first row.
        controller.recreate();
        GridView restored = controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.search_result_pager + ":0").getView().findViewById(R.id.search_result_grid_view);
        TestSupport.waitFor(() -> restored.getCount() == 5);
        assertEquals(text(watch, 0, R.id.v_name), text(restored, 0, R.id.v_name));
    }
}
