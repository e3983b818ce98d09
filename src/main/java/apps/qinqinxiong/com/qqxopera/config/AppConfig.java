/*
 * Holds mutable static settings shared by the whole process: compiled-in Youku keys, server-driven
 * switches whose defaults keep ads off, the audio sleep state, and the storage paths.
 */
package apps.qinqinxiong.com.qqxopera.config;

import android.os.Environment;

/**
 * Process-wide settings. The switches below the Youku keys come from the server's config JSON
 * (ConfigManager.parseConfig, one key per field); playMode and playCounter are the audio sleep
 * rule chosen in AudioTimerDialog and its count of finished items.
 */
public class AppConfig {

    public static final String YOUKU_CLINET_ID = "YOUR_YOUKU_CLIENT_ID";
    public static final String YOUKU_SECRET = "YOUR_YOUKU_SECRET";

    // Ads stay off until the config turns them on.
    public static boolean adEnable = false;
    public static boolean splashEnabled = false;
    public static boolean insertEnabled = false;
    // Minutes of use (App's use counter) before the ad SDK is initialised.
    public static int adDelayMinutes = 0;
    // Seconds away after which a return to the foreground shows an interstitial; -1 disables it.
    public static int backgroundAdSeconds = -1;
    // With ads on, the video player shows its banner.
    public static boolean bannerEnabled = false;
    // Password handed to the Youku player with each video.
    public static String ykSecret = null;

    /**
     * Starts with no sleep rule, so audio plays on until the user picks one.
     */
    public static AudioPlayMode playMode = AudioPlayMode.E_NO_RULE;
    public static int playCounter = 0;

    /**
     * Both paths are built once, when this class is first loaded, under the external storage root;
     * a later storage change does not update them.
     */
    public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqxopera/download";
    public static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqxopera/cache";
}
