/*
 * Sets up process-wide state when the process starts. In the main process only, it stores the
 * singleton, re-applies the last saved remote config, records screen size, version name and
 * manifest channel, then fetches fresh config over HTTP. The heavier SDK setup (analytics,
 * database, image loader, ad SDK, video player) runs through initUseTimeTracking and is gated by
 * the privacy flag in ConfigManager. Static Boolean flags make each init run once per process.
 * Activity lifecycle callbacks keep the list of live activities and a started count, so a return
 * from background after a configured gap can show a full-screen ad on the newest activity.
 */
package apps.qinqinxiong.com.qqxopera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.WindowManager;

import apps.qinqinxiong.com.qqxopera.ad.tt.RewardVideoManager;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.config.URL_TYPE;
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;
import apps.qinqinxiong.com.qqxopera.database.DaoMaster;
import apps.qinqinxiong.com.qqxopera.database.DaoSession;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;
import apps.qinqinxiong.com.qqxopera.utils.HttpClientHelper;
import apps.qinqinxiong.com.qqxopera.utils.ProcessUtils;
import apps.qinqinxiong.com.qqxopera.utils.StringUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.qinqinxiong.apps.qqxopera.R;
import com.youku.cloud.player.PlayerApplication;
import com.youku.cloud.player.YoukuProfile;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class App extends MultiDexApplication {

    /**
     * Created when App is class-loaded, so it binds to that thread's Looper; mainThreadId records
     * the id of the same thread.
     */
    private static Handler mainHandler = new Handler();
    private static long mainThreadId = Thread.currentThread().getId();

    /**
     * Assigned only in the main process's onCreate, so in any other process both getters below
     * return null and anything that dereferences it, such as isTablet, cannot be used there.
     */
    private static App instance = null;
    public static String getVersionName() { return versionName; };
    private static String versionName;
    public static String getChannel() { return channel; }
    private static String channel;
    private static String appKey;
    public static Handler getMainHandler() { return mainHandler; }

    private static DisplayImageOptions audioCoverOptions;
    public static DisplayImageOptions getAudioCoverOptions() {
        return audioCoverOptions;
    }

    private static DisplayImageOptions videoCoverOptions;
    public static DisplayImageOptions getVideoCoverOptions() {
        return videoCoverOptions;
    }

    public static App getAppInstance() {
        return instance;
    }
    public static App getInstance() {
        return instance;
    }

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Needs instance, which is set only in the main process. Screen layout size XLARGE or LARGE
     * counts as a tablet at once.
     */
    public static Boolean isTablet() {
        // screenLayout packs several fields, so it is masked with SIZE_MASK before its size bucket
        // is compared.
        boolean xlarge = ((instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (xlarge || large) {
            return true;
        }
        // Width and height are set only in the main process's onCreate; while they are 0 the
        // aspect ratio has no meaning, so the answer falls back to false.
        if (0 == screenWidth || 0 == screenHeight) {
            return false;
        }

        // Only height divided by width is tested. A 768x1024 portrait screen gives 1024/768 =
        // 1.333, a gap of 0 from 4/3, so it counts as a tablet; 1080x1920 gives 1.778, a gap of
        // 0.44, so it does not.
        if (Math.abs((double)screenHeight/(1.0 * screenWidth) - 4.0/3.0) < 0.1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Raw pixel size of the default display, captured once at main-process start and never
     * refreshed on rotation.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Static guards so that repeated calls from onCreate, isAdEnabled or showFullScreenAd leave
     * each SDK initialised only once per process.
     */
    private static Boolean adInitialized = false;
    private static Boolean playerInitialized = false;
    private static Boolean umengInitialized = false;
    private static Boolean useTimeStarted = false;

    private static Timer playbackTimer;
    private static Timer useTimeTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each new process starts able to load a full-screen ad; showFullScreenAd clears this
        // while an ad is on screen.
        adLoadable = true;
        if (ProcessUtils.isMainProcess(this)) {
            this.instance = this;

            // Parses the config saved by the last successful fetch first, so flags such as the
            // privacy check and ad switches already hold values before the network reply arrives.
            String str_config = ConfigManager.getInstance().getString("StrQQXConfigGroup", "StrQQXConfigKEY");
            if (!StringUtils.isEmpty(str_config)) {
                ConfigManager.getInstance().parseConfig(str_config);
            }

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();

            // Stays empty if the package lookup fails, so getVersionName returns "" rather than
            // null in that case.
            String str_ver_name = "";
            try {
                str_ver_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {

            }
            App.versionName = str_ver_name;

            try {
                ApplicationInfo appInfo = this.getPackageManager()
                        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    if (null != appInfo && null != appInfo.metaData) {
                        // Channel and key come from manifest meta-data; preInit runs here before
                        // consent, and the full UMConfigure.init waits for initUmeng.
                        App.channel = (String) appInfo.metaData.get("UMENG_CHANNEL");
                        App.appKey = appInfo.metaData.get("UMENG_APPKEY").toString();
                        UMConfigure.preInit(getInstance(), App.appKey, App.channel);
                    }
                }
            }
            catch (PackageManager.NameNotFoundException exp) {
                exp.printStackTrace();
            }

            // The reply is handled asynchronously; on success the raw body is both saved for the
            // next launch and parsed now, overriding the cached values applied above.
            WeakReference<App> weakContext = new WeakReference<App>(this);
            HttpClientHelper.get(weakContext.get(), UrlBuilder.buildUrl(URL_TYPE.E_CONFIG, 0, 0), null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // Decoded with the platform default charset, which is UTF-8 on Android. An
                    // empty body is skipped so the previously cached config stays in effect.
                    String str_ret = new String(responseBody);
                    if (!StringUtils.isEmpty(str_ret)) {
                        ConfigManager.getInstance().saveString("StrQQXConfigGroup", "StrQQXConfigKEY", str_ret);
                        ConfigManager.getInstance().parseConfig(str_ret);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed fetch only logs; the cached config parsed earlier remains the
                    // active one.
                    System.out.println("get data fail!!!");
                }
            });
        }

        // Runs in every process, not just the main one. Until the privacy flag is set it returns
        // at once, and it is public so it can be invoked again once that flag becomes true.
        initUseTimeTracking();
        registerActivityCallbacks();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes outside the primary dex can
        // be loaded during startup.
        MultiDex.install(this);
    }

    /**
     * Completes the analytics setup started by preInit, but only after the privacy flag is set and
     * only once per process.
     */
    public void initUmeng() {
        Boolean b_privacy_enable = ConfigManager.getInstance().getBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check");
        if (!b_privacy_enable) {
            return;
        }
        if (umengInitialized) {
            return;
        }
        UMConfigure.init(getInstance(), appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        umengInitialized = true;
    }

    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        System.gc();
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initDatabase() {
        // Opening the writable database creates or upgrades the schema on first use. Until this
        // runs, getDaoSession returns null, which is the case whenever the privacy flag is unset.
        DaoMaster.UpgradeOpenHelper mHelper = new DaoMaster.UpgradeOpenHelper(this, "qqxbear-song-db", null);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Entry point for all consent-gated setup, run in a fixed order: analytics, database, image
     * loader, ad SDK and video player. initTTAd may still decline here if too few minutes of use
     * are stored; later calls through isAdEnabled or showFullScreenAd retry it.
     */
    public void initUseTimeTracking() {
        Boolean b_privacy_enable = ConfigManager.getInstance().getBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check");
        if (!b_privacy_enable) {
            return;
        }
        if (useTimeStarted) {
            return;
        }
        initUmeng();
        initDatabase();
        initImageLoader();
        initTTAd();
        initYoukuPlayer();

        // counts minutes of use
        useTimeTimer = new Timer();
        // The first tick fires 10 s after start and then every 60 s. The count is persisted, so it
        // keeps growing across launches; a 2-minute session adds 2, at 10 s and 70 s.
        useTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long cur_use_time = ConfigManager.getInstance().getLong("StrQQXConfigGroup", "StrQqxOperaUseTimeKey");
                cur_use_time += 1;
                ConfigManager.getInstance().saveLong("StrQQXConfigGroup", "StrQqxOperaUseTimeKey", cur_use_time);
            }
        }, 10000, 60000);

        useTimeStarted = true;
    }

    private TTFullScreenVideoAd fullScreenVideoAd;
    private boolean adLoadable;
    private List<Activity> activities = new ArrayList<>();

    /**
     * Returns true once the SDK is initialised. Otherwise it needs the privacy flag,
     * AppConfig.adEnable, and stored minutes of use of at least adDelayMinutes. With a threshold
     * of 5 and 3 stored minutes it returns false, and a later call succeeds once the timer has
     * pushed the count to 5.
     */
    public Boolean initTTAd() {
        if (adInitialized) {
            return true;
        }
        Boolean b_privacy_enable = ConfigManager.getInstance().getBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check");
        long cur_use_time = ConfigManager.getInstance().getLong("StrQQXConfigGroup", "StrQqxOperaUseTimeKey");

        if (b_privacy_enable && AppConfig.adEnable && cur_use_time >= AppConfig.adDelayMinutes) {
            TTAdSdk.init(this, new TTAdConfig.Builder()
                    .appId("YOUR_TT_APP_ID")
                    .useTextureView(false)
                    .appName(getString(R.string.app_name))
                    .titleBarTheme(-1)
                    .allowShowNotify(false)
                    .debug(false)
                    .directDownloadNetworkType(4, 5, 3)
                    .supportMultiProcess(false)
                    .build());

            adInitialized = true;
            // A reward video is preloaded right after SDK init, so it can be ready before it is
            // first requested.
            RewardVideoManager.getInstance().loadAd();
        }

        return adInitialized;
    }

    /**
     * Ads are shown only when the config enables them and the SDK init above has run.
     */
    public boolean isAdEnabled() {
        // Not a pure query: because of the short-circuit, when adEnable is true this call may
        // itself initialise the ad SDK through initTTAd.
        return AppConfig.adEnable && initTTAd();
    }

    /**
     * The flag is set only after every step succeeds, so an exception leaves it false and the next
     * call tries again.
     */
    public void initYoukuPlayer() {
        if (playerInitialized) {
            return;
        }
        try {
		    new PlayerApplication(this);
            PlayerApplication.init();

            YoukuProfile.config(AppConfig.YOUKU_CLINET_ID, AppConfig.YOUKU_SECRET);
            playerInitialized = true;
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void initImageLoader() {
        // The cache directory is created under the external cache dir before the disk cache is
        // pointed at it. Cache file names are MD5 hashes of the image URIs.
        String str_cache_dir = getExternalCacheDir().getAbsolutePath()+"/image_cache/";
        FileUtils.makeDirs(str_cache_dir);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(3)
                .diskCacheSize(50 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(new File(str_cache_dir)))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);

        // Two display option sets that differ only in the placeholder shown while an image loads
        // or after it fails: one for audio covers, one for video covers.
        DisplayImageOptions.Builder op_builder = new DisplayImageOptions.Builder();
        audioCoverOptions = op_builder.showImageOnFail(R.mipmap.ac_default)
                .showImageOnLoading(R.mipmap.ac_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        op_builder = new DisplayImageOptions.Builder();
        videoCoverOptions = op_builder.showImageOnFail(R.mipmap.vc_default)
                .showImageOnLoading(R.mipmap.vc_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * false cancels and drops the current timer. true replaces it with a new one that pauses the
     * audio player on the timer thread.
     */
    public static void setPlaybackTimer(boolean b_schedule) {
        if (!b_schedule) {
            if (null != playbackTimer) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
        }
        else {
            // Any pending timer is cancelled first, so at most one pause is ever scheduled.
            setPlaybackTimer(false);
            playbackTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    AudioPlayer.getInstance(App.getInstance()).pause();
                }
            };

            // The delay comes from AppConfig.playMode: E_20M gives 20 * 60 * 1000 = 1,200,000 ms.
            // Any other mode leaves the delay at 0, so the pause runs as soon as the timer thread
            // starts.
            long delay = 0;
            switch (AppConfig.playMode) {
                case E_10M:
                    delay = 10 * 60 * 1000;
                    break;
                case E_20M:
                    delay = 20 * 60 * 1000;
                    break;
                case E_40M:
                    delay = 40 * 60 * 1000;
                    break;
                default:
                    delay = 0;
                    break;
            }
            playbackTimer.schedule(task, delay);
        }
    }

    /**
     * Counts activities that are started but not yet stopped. inForeground starts as true, so the
     * first activity start is not treated as a return from background.
     */
    private int startedActivityCount = 0;
    private boolean inForeground = true;
    private long backgroundTimestamp = 0;

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Kept in creation order; showFullScreenAd treats the last entry as the top
                // activity.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // Only a change from background to foreground counts. With backgroundAdSeconds 30,
                // a return after 45 s shows an ad; a return after 10 s does not, but the timestamp
                // is reset either way. A value of -1 turns the check off.
                if (!inForeground) {
                    inForeground = true;
                    if (AppConfig.backgroundAdSeconds != -1) {
                        Log.i("Time interval is ", String.valueOf((System.currentTimeMillis() - backgroundTimestamp)/1000.0));
                        // Integer division truncates, so a gap of 29.9 s counts as 29 and does not
                        // reach a threshold of 30.
                        if ((System.currentTimeMillis() - backgroundTimestamp)/1000 >= AppConfig.backgroundAdSeconds) {
                            backgroundTimestamp = System.currentTimeMillis();
                            showFullScreenAd();
                        }
                        else {
                            backgroundTimestamp = System.currentTimeMillis();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the count drops to 0, no activity is visible, so the app is marked as in
                // the background and the time is recorded for the gap check above.
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    inForeground = false;
                    backgroundTimestamp = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Returns early unless ads and interstitials are enabled, the SDK can be initialised, no ad is
     * already showing, and at least one activity is alive. Loading is asynchronous; the loaded ad
     * is shown on the activity that was on top when the request was made.
     */
    public void showFullScreenAd() {
        if (null != fullScreenVideoAd) {
            fullScreenVideoAd = null;
        }
        if (!AppConfig.adEnable || !AppConfig.insertEnabled) {
            return;
        }
        if (!getAppInstance().initTTAd()) {
            return;
        }
        if (!adLoadable) {
            return;
        }
        if (null == activities || activities.size() <= 0) {
            return;
        }

        // The newest activity that is still alive, taken from the list kept by the lifecycle
        // callbacks.
        Activity topActivity = activities.get(activities.size() - 1);

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(topActivity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_AD_SLOT_ID") //广告位id
                .setExpressViewAcceptedSize(480, 800)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load leaves the flag true and reports the SDK message to analytics
                // under the TT_INSERT event.
                adLoadable = true;
                MobclickAgent.onEvent(getInstance(), "TT_INSERT", message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenVideoAd = ad;
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        MobclickAgent.onEvent(getInstance(), "TT_INSERT", "show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        MobclickAgent.onEvent(getInstance(), "TT_INSERT", "click");
                    }

                    @Override
                    public void onAdClose() {
                        // Closing the ad is the only path that re-allows loading after a
                        // successful show.
                        adLoadable = true;
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                fullScreenVideoAd.showFullScreenVideoAd(topActivity);
                // Set after the show call, so further calls to showFullScreenAd return early until
                // onAdClose fires.
                adLoadable = false;
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

}
