/*
 * Follows a fresh install through the whole splash flow in one test. The consent prompt refuses to
 * close on refusal. It closes to open the privacy page through its link and is rebuilt when the
 * activity resumes. Acceptance stores the flag and runs the consent-gated init, then the
 * permission explanation appears. Its confirm button starts the permission library's activity,
 * both permissions are granted, and MainActivity is started two seconds later while the splash
 * finishes. Steps depend on each other, so order matters.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.ui.mine.PrivacyActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static apps.qinqinxiong.com.qqxopera.main.SplashActivityTest.GROUP;
import static apps.qinqinxiong.com.qqxopera.main.SplashActivityTest.latestDialog;
import static apps.qinqinxiong.com.qqxopera.main.SplashActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch, in a class of its own: it needs the process state of a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class SplashFirstLaunchTest {

    @Test
    public void firstLaunchAsksForConsentThenPermissionsThenOpensMain() {
        // No consent flag is stored here, so the first-launch prompt is shown on setup.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        AlertDialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("重要提示", title(prompt));

        // 拒绝: the toast, and the prompt stays on screen
        prompt.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Runs the looper so the toast from the negative button is posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("只有同意才可以继续使用App奥", ShadowToast.getTextOfLatestToast());
        // Still attached: the negative button leaves the prompt on screen rather than dismissing
        // it.
        assertTrue(prompt.getWindow().getDecorView().isAttachedToWindow());
        // Refusing stores nothing; the flag stays false.
        assertFalse(ConfigManager.getInstance().getBoolean(GROUP, "b_qqxopera_privacy_check"));

        // the link opens the privacy page; coming back shows the prompt again
        TextView message = prompt.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // Gets the clickable spans that cover the first character of the first 查看 in the message.
        ClickableSpan[] links = text.getSpans(text.toString().indexOf("查看"), text.toString().indexOf("查看") + 1, ClickableSpan.class);
        // The last span found at that position is taken as the privacy link and clicked directly,
        // since performing a click on a TextView would not hit a span.
        links[links.length - 1].onClick(message);
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // Opening the privacy page detaches the prompt.
        assertFalse(prompt.getWindow().getDecorView().isAttachedToWindow());
        // Pausing and resuming simulates returning from the privacy page; the resumed splash must
        // build a new prompt.
        controller.pause().resume();
        AlertDialog again = latestDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        assertEquals("重要提示", title(again));

        // 同意: consent stored, consent-gated init done, the missing permissions explained
        assertNull(App.getDaoSession());
        again.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ConfigManager.getInstance().getBoolean(GROUP, "b_qqxopera_privacy_check"));
        assertNotNull(App.getDaoSession());
        assertTrue(ImageLoader.getInstance().isInited());
        AlertDialog explain = latestDialog();
        assertEquals("本APP需获取的权限及其用途", title(explain));
        // The time of this check is stored as soon as the explanation shows, for the one-day rule.
        assertTrue(ConfigManager.getInstance().getLong(GROUP, "b_qqxopera_permission_check_time") > 0);

        // 确定 hands on to the permission request; the user allows both
        explain.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The permission library's activity is built from the intent the splash started, so it
        // carries the requested permissions.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // KEY_INPUT_PERMISSIONS holds the permissions the splash asked for, which the test expects
        // to be exactly two.
        String[] asked = ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        assertEquals(2, asked.length);
        shadowOf(App.getInstance()).grantPermissions(asked);
        // Request code 1, with both results 0, which is PackageManager.PERMISSION_GRANTED.
        permissionActivity.onRequestPermissionsResult(1, asked, new int[]{0, 0});

        // MainActivity after the 2 s delay
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        // Drains every intent started so far and fails if any of them is MainActivity.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), String.valueOf(started.getComponent()));
        }
        // 200 more ms brings the total to 2100 ms, past the delay, so MainActivity is now started.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
