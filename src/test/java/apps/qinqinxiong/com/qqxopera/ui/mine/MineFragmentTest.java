/*
 * Tests for the mine tab. The first checks that its three pager tabs are titled video downloads,
 * audio downloads and settings, and that selecting each one shows its page. The two download pages
 * carry a type argument and show the empty-list tip, and the third page is SettingFragment. The
 * second test seeds both a DiskCache entry and a file under AppConfig.cacheDir. Cancelling the
 * clear-cache dialog keeps both, while confirming it removes both, keeps the folder and shows a
 * toast. It also checks that the privacy button starts PrivacyActivity.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.utils.cache.DiskCache;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends ContentTest {

    @Test
    public void mineTabShowsDownloadListsAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rl_tab_mine).performClick();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tl_mine_fragment);
        ViewPager pager = activity.findViewById(R.id.mine_pager);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"视频下载", "音频下载", "设置"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
            tabs.getTabAt(i).select();
            // Idling lets the tab selection reach the pager before its current item is checked.
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(page.getView().isShown());
            if (i < 2) {
                // Page 0 gets type 2 and page 1 gets type 1, which matches audio downloads using
                // nType 1 elsewhere in these tests.
                assertEquals(2 - i, page.getArguments().getInt("type"));
                // The empty-list tip shows because this test queues no downloads.
                assertTrue(page.getView().findViewById(R.id.tips_no_download).isShown());
            } else {
                assertTrue(page instanceof SettingFragment);
            }
        }
    }

    @Test
    public void settingsClearCacheAfterAskingAndOpenPrivacy() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rl_tab_mine).performClick();
        ((TabLayout) activity.findViewById(R.id.tl_mine_fragment)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Seeds one of each kind of cache so the test can see that the button clears both. mkdirs
        // covers a cache folder that does not exist yet.
        DiskCache.getInstance().put("g", 60, 1, "k", new byte[]{1});
        File cached = new File(AppConfig.cacheDir, "a.mp3");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        activity.findViewById(R.id.btn_clean_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清空缓存的音视频资源？", String.valueOf(shadowOf(dialog).getMessage()));
        // Cancelling only dismisses the dialog; the checks below show nothing was removed.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(cached.exists());
        assertNotNull(DiskCache.getInstance().get("g", "k"));

        activity.findViewById(R.id.btn_clean_setting).performClick();
        // A second click opens a new dialog, so the latest one is fetched again before confirming.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已清空缓存！", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        // The cached files go, but the folder itself is kept.
        assertTrue(cached.getParentFile().isDirectory());
        assertNull(DiskCache.getInstance().get("g", "k"));

        activity.findViewById(R.id.btn_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
