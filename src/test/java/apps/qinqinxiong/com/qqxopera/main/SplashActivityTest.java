/*
 * Checks the splash screen on launches after the first, once privacy consent is already saved. It
 * stores a permission check time, or grants both permissions, then builds SplashActivity. It
 * checks whether the permission explanation dialog appears and whether MainActivity is started
 * after the delay. The static helpers are shared with SplashFirstLaunchTest.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Config group under which the consent flag and the last permission check time are stored.
     */
    static final String GROUP = "StrQQXConfigGroup";

    /**
     * Cast to the support-library AlertDialog, so this only works while the splash builds its
     * dialogs with that class.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // Reads the title from the appcompat layout's alertTitle view, because the support dialog
        // draws its own title view.
        return String.valueOf(((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
    }

    @Test
    public void laterLaunchSkipsThePromptAndDoesNotAskAgainWithinADay() {
        ConfigManager.getInstance().saveBoolean(GROUP, "b_qqxopera_privacy_check", true);
        // 23 hours ago is still inside the one-day window, so missing permissions are not asked
        // about again.
        ConfigManager.getInstance().saveLong(GROUP, "b_qqxopera_permission_check_time", new Date().getTime() - 23 * 3600 * 1000L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog at all: consent is stored and the permission check is skipped.
        assertNull(ShadowDialog.getLatestDialog());
        // The consent-gated init has run, so the database session exists.
        assertNotNull(App.getDaoSession());
        // One second of looper time is enough here for the splash to start MainActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsAreAskedAgainAfterADay() {
        ConfigManager.getInstance().saveBoolean(GROUP, "b_qqxopera_privacy_check", true);
        // 25 hours ago is outside the one-day window, so the explanation dialog returns.
        long dayAndHourAgo = new Date().getTime() - 25 * 3600 * 1000L;
        ConfigManager.getInstance().saveLong(GROUP, "b_qqxopera_permission_check_time", dayAndHourAgo);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("本APP需获取的权限及其用途", title(latestDialog()));
        // Showing the dialog stores a new check time, so the next launch within a day skips it
        // again.
        assertTrue(ConfigManager.getInstance().getLong(GROUP, "b_qqxopera_permission_check_time") > dayAndHourAgo);
    }

    @Test
    public void grantedPermissionsGoStraightOn() {
        ConfigManager.getInstance().saveBoolean(GROUP, "b_qqxopera_privacy_check", true);
        // With both permissions already held, the splash shows no dialog even though no check time
        // is stored.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Two seconds covers the splash's delay before starting MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
