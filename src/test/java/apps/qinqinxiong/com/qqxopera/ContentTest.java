/*
 * Base class for tests that need the app past its splash screen. A class-level hook starts the
 * content server before App starts. A per-test hook stores the privacy consent and runs the
 * consent-gated init, then makes the platform media player accept any source as a 60-second clip.
 */
package apps.qinqinxiong.com.qqxopera;

import apps.qinqinxiong.com.qqxopera.config.ConfigManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * For tests past the splash: the content server runs before App starts, the privacy consent was
 * given (which starts the consent-gated init), and the platform's media player knows every source.
 */
public abstract class ContentTest {

    /**
     * Runs once per test class, before Robolectric creates App, so the app's server setting
     * already points at the local server when App reads it.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void consent() {
        // The consent flag has to be saved before initUseTimeTracking runs, because that call
        // starts the init that only happens after consent.
        ConfigManager.getInstance().saveBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check", true);
        App.getInstance().initUseTimeTracking();
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so prepare
        // completes at once and every track runs for exactly one minute of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
}
