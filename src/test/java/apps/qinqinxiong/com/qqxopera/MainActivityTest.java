/*
 * Drives MainActivity through Robolectric and checks its four-tab pager and its exit dialog. The
 * tab test clicks each tab's row and runs the main looper. It then checks that the pager page
 * matches the tab and that exactly that tab's icon shows its selected drawable while the other
 * three show their normal ones. The back test checks that back press opens a confirmation dialog
 * instead of finishing the activity at once.
 */
package apps.qinqinxiong.com.qqxopera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ContentTest {

    /**
     * Reads which drawable resource the ImageView with this id was built from, so icon state can
     * be compared by resource id rather than by bitmap.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchPagesAndIcons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_main);
        // One page per tab; the four id arrays below rely on this count and on sharing the same
        // index order.
        assertEquals(4, pager.getAdapter().getCount());
        // On first layout the first tab is already selected, before any click.
        assertEquals(R.mipmap.ic_look_selected, icon(activity, R.id.img_video_tab));

        int[] tabs = {R.id.rl_tab_video, R.id.rl_tab_audio, R.id.rl_tab_other, R.id.rl_tab_mine};
        int[] icons = {R.id.img_video_tab, R.id.img_audio_tab, R.id.img_other_tab, R.id.img_me_tab};
        int[] selected = {R.mipmap.ic_look_selected, R.mipmap.ic_listen_selected, R.mipmap.ic_hot_selected, R.mipmap.ic_me_selected};
        int[] normal = {R.mipmap.ic_look_normal, R.mipmap.ic_listen_normal, R.mipmap.ic_hot_normal, R.mipmap.ic_me_normal};
        // The order 3, 1, 2, 0 visits every tab and never repeats the current one, so each click
        // really moves the pager and repaints the icons; ending on 0 also tests a return to the
        // start tab.
        for (int tab : new int[]{3, 1, 2, 0}) {
            activity.findViewById(tabs[tab]).performClick();
            // Runs queued main-thread work so the pager switch and icon updates finish before the
            // asserts.
            ShadowLooper.idleMainLooper();
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                // For example, with tab 1 selected, index 1 must show ic_listen_selected and
                // indices 0, 2 and 3 must show their normal icons.
                assertEquals(i == tab ? selected[i] : normal[i], icon(activity, icons[i]));
            }
        }
    }

    @Test
    public void backAsksBeforeLeavingAndCancelStays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back press must not finish the activity directly; it must show the AlertDialog read on
        // the next line.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出戏曲大观园？", String.valueOf(shadowOf(dialog).getTitle()));
        // Clicking the positive button must dismiss the dialog and leave the activity running,
        // which the next three lines check after the looper has run.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
