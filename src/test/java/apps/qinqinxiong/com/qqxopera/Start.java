/*
 * Runs a full launch the way a host would and records what each screen shows. The splash activity
 * is started as if from the launcher. If the consent prompt appears, the permissions are granted
 * first and the prompt's positive button is then pressed. The test then polls until the splash
 * starts its next activity and builds MainActivity from that intent. After each screen settles,
 * show lays it out at 1080×1920, prints its visible texts and writes a PNG under target/.
 */
package apps.qinqinxiong.com.qqxopera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.main.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part of a launch. The content server runs from stubs/, App
 * comes from the manifest, the launcher activity starts; on the privacy prompt the user's 同意 and
 * the permission grant are given, and each screen's texts are printed and saved as a PNG in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void server() throws Exception {
        // Printing the base URL lets someone running the launch reach the same server by hand.
        System.out.println("content server: " + TestSupport.startServer());
    }

    @Test
    public void launch() throws Exception {
        // The ACTION_MAIN intent makes the splash start as it would from the launcher.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The condition is always true, so this just runs the main looper once and returns.
        TestSupport.waitFor(() -> true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Screenshots the prompt's own window when it is showing, since it is drawn outside the
        // activity's view tree.
        show("splash", prompt != null && prompt.isShowing() ? prompt.getWindow().getDecorView() : splash.getWindow().getDecorView());
        if (prompt != null && prompt.isShowing()) {
            // Permissions are granted before the consent click, so the later permission check
            // finds nothing missing.
            shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ((android.support.v7.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, running pending work plus 500 ms of looper time per round, until
        // the splash has started something; next stays null if nothing was started in time.
        while (next == null && System.currentTimeMillis() < end) {
            TestSupport.waitFor(() -> true);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Building MainActivity from the splash's own intent gives it the same extras a real
        // launch would pass.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        long until = System.currentTimeMillis() + 3000;
        // A fixed 3-second settle with the looper running keeps looping even when nothing is
        // pending, so background loads can post their results before the screenshot.
        while (System.currentTimeMillis() < until) {
            TestSupport.waitFor(() -> true);
            Thread.sleep(50);
        }
        show("main", main.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== screen: " + name);
        // Measure and layout are done by hand because the decor view is not attached to a real
        // screen here; 1080 by 1920 gives a fixed portrait size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with opaque white, so areas the views leave unpainted are white rather
        // than transparent in the PNG.
        bitmap.eraseColor(0xffffffff);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + name + ".png";
        // Relative path, so target/ must already exist under the working directory, or the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /**
     * Walks the view tree depth-first and prints each visible non-empty text, with buttons shown
     * in square brackets.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden or gone view prunes its whole subtree, so texts of hidden pages or panels
            // are not printed.
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[" : "") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // of a pager's pages, only the one on screen
                if (!(group instanceof android.support.v4.view.ViewPager) || group.getChildAt(i).getLeft() == group.getScrollX()) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
