/*
 * Checks how UrlOpener opens a web address: with one app registered for ACTION_VIEW on the URL it
 * starts that app at once and reports onOpened, and with two it shows a list dialog and starts the
 * one picked. Viewers are registered in Robolectric's shadow package manager. The callback appends
 * to a shared StringBuilder, so the test can read both the number and the kind of reports. Both
 * halves share one activity and one opener, so the second viewer is added on top of the first
 * rather than replacing it.
 */
package com.youku.cloud.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import apps.qinqinxiong.com.qqxopera.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {

    /**
     * Must equal the address passed to open, since addViewer registers each viewer only for an
     * ACTION_VIEW intent with exactly this URI.
     */
    private static final String URL = "http://localhost/ad";

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Registers a fake app able to view URL. Its label is the package name and its activity name
     * is derived from it, for example com.example.one becomes com.example.one.View, so each call
     * adds a distinct resolver entry.
     */
    private static void addViewer(Activity activity, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = packageName;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), info);
    }

    @Test
    public void opensTheOnlyViewerDirectlyAndOffersAChooserWhenSeveralCan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback call appends one token. Reading opened;opened; after both opens shows that
        // two reports came and that neither was a failure.
        StringBuilder results = new StringBuilder();
        OpenCallback callback = new OpenCallback() {
            @Override
            public void onOpened() {
                results.append("opened;");
            }

            @Override
            public void onFailed() {
                results.append("failed;");
            }
        };
        UrlOpener opener = new UrlOpener(activity);

        // With a single viewer no dialog is expected. The next started activity must be the VIEW
        // intent for URL, and onOpened must already have run when open returns.
        addViewer(activity, "com.example.one");
        opener.open(URL, callback);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getDataString());
        assertEquals("opened;", results.toString());

        // The first viewer stays registered, so two can now handle the URL and open should show a
        // chooser instead of starting either.
        addViewer(activity, "com.example.two");
        opener.open(URL, callback);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second entry, so the list must keep the order in which the viewers were
        // registered. Clicking it must start an intent aimed at that package.
        assertEquals("com.example.two", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        assertEquals("com.example.two", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals("opened;opened;", results.toString());
    }
}
