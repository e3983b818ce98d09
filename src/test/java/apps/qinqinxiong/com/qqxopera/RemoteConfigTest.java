/*
 * Checks the remote configuration cycle. Once App has started, the app fetches its config from the
 * content server and saves the raw text under StrQQXConfigKEY. It then parses the text into
 * AppConfig, which the test sees as adDelayMinutes becoming 5. A second onCreate with the server
 * setting pointed elsewhere must restore that value from the saved copy.
 */
package apps.qinqinxiong.com.qqxopera;

import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once per class; App is created by Robolectric before each test, so the setting
        // must already be in place.
        TestSupport.startServer();
    }

    @Test
    public void startFetchesSavesAndParsesTheConfigAndTheNextStartAppliesTheSavedCopyFirst() throws Exception {
        // The fetch runs in the background; waitFor keeps running the main looper until the saved
        // string is no longer empty, or fails after 10 s.
        TestSupport.waitFor(() -> !ConfigManager.getInstance().getString("StrQQXConfigGroup", "StrQQXConfigKEY").isEmpty());
        String saved = ConfigManager.getInstance().getString("StrQQXConfigGroup", "StrQQXConfigKEY");
        assertTrue(saved.contains("skipSeconds"));
        assertEquals(5, AppConfig.adDelayMinutes);

        // next start with the server out of reach: the saved copy is applied
        AppConfig.adDelayMinutes = 0;
        System.setProperty("qqxopera.server", "http://127.0.0.1:9/");
        // Calls onCreate directly on the existing App to simulate a new start without building a
        // new process.
        App.getInstance().onCreate();
        assertEquals(5, AppConfig.adDelayMinutes);
    }
}
