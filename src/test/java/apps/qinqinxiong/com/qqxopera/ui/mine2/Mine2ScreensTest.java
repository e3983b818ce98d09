/*
 * Exercises three screens of the second personal section: the about page's title and back button,
 * the play-history list fed by an actual play in the video player, and the YoungModeFragment
 * password dialog. Each test builds its activities under Robolectric. It drains the main looper
 * wherever a dialog or posted work must run before the asserts. The shared text helper is also
 * used by the download-screen test in the same package.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.video.VideoBrowseTest;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;
import apps.qinqinxiong.com.qqxopera.ui.widgets.VerificationView;

import com.qinqinxiong.apps.qqxopera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Mine2ScreensTest extends ContentTest {

    /**
     * Reads the text of the view with this id as a String, so callers can compare it with
     * assertEquals whatever CharSequence type the view holds.
     */
    static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void aboutUsShowsItsTitleAndBackFinishes() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("关于我们", text(about, R.id.tv_title_sec));
        about.findViewById(R.id.btn_sec_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void historyListsAPlayedVideoAndATapPlaysIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView list = VideoBrowseTest.videoList(main, 0, 3);
        // Tapping the second row of the first video page starts the player. Building that player
        // from the captured intent and idling the looper is what records the play into history.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Robolectric.buildActivity(YKVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        VideoPlayHistoryActivity history = Robolectric.buildActivity(VideoPlayHistoryActivity.class).setup().get();
        ListView rows = history.findViewById(R.id.video_history_list);
        // Exactly one history row is expected, so only the video actually played is recorded, not
        // the whole queued page.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("1. 朝阳沟 全场", String.valueOf(((TextView) rows.getChildAt(0).findViewById(R.id.v_name)).getText()));
        // Tapping the history row plays rid 20202 again and makes it the play queue's current
        // item.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals(YKVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("XQQXV20202", play.getStringExtra("vId"));
        assertEquals(20202, PlayQueue.getInstance().getCurrent().nRid);
    }

    @Test
    public void youngModeDialogShowsItsTextAndClosesOnAnAcceptedEntryOrABackgroundTap() {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YoungModeFragment dialog = new YoungModeFragment();
        // The checker accepts only the text "1234". The dialog is showing only after the looper
        // has run the fragment transaction.
        dialog.showDialog(owner, "青少年模式", "请输入密码", text -> text.equals("1234"));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("青少年模式", String.valueOf(((TextView) dialog.getView().findViewById(R.id.title_tv)).getText()));
        assertEquals("请输入密码", String.valueOf(((TextView) dialog.getView().findViewById(R.id.desp_tv)).getText()));

        VerificationView entry = dialog.getView().findViewById(R.id.verificationView);
        // A rejected code leaves the dialog open.
        entry.setText("9999");
        assertTrue(dialog.getDialog().isShowing());
        entry.setText("1234");
        ShadowLooper.idleMainLooper();
        // After an accepted entry the input is cleared and the dialog dismissed, so getDialog
        // returns null.
        assertEquals("", String.valueOf(entry.getText()));
        assertNull(dialog.getDialog());

        YoungModeFragment again = new YoungModeFragment();
        // This time the texts are empty and the checker is null. A tap on the fragment's root
        // view, outside the entry, must still dismiss the dialog.
        again.showDialog(owner, "", "", null);
        ShadowLooper.idleMainLooper();
        again.getView().performClick();
        ShadowLooper.idleMainLooper();
        assertNull(again.getDialog());
    }
}
