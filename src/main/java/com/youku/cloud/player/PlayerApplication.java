/*
 * Holds the process-wide Application in a static field and, through init, configures the image
 * loader and the analytics and monitoring libraries against it. The constructor or
 * init(Application) must store the Application before the no-argument init runs, because every
 * setup call there reads that static field. getApplication later hands the same instance to other
 * code.
 */
package com.youku.cloud.player;

import android.app.Application;
import android.content.Context;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ut.mini.UTAnalytics;
import com.youku.analytics.AnalyticsAgent;
import com.youku.cloud.base.StatsReporter;

public class PlayerApplication {

    private static Application application;

    public PlayerApplication(Application application){
        PlayerApplication.application = application;
    }

    public static void init(Application application) {
        PlayerApplication.application = application;
        init();
    }

    /**
     * Reads only the static field, so it must follow a call that stored the Application. UT auto
     * page tracking is turned off only after UT has been given the application and AppMonitor is
     * initialized, and StatsReporter is set up last.
     */
    public static void init() {
        ImageLoader.getInstance().init(buildImageLoaderConfig(application));
        AnalyticsAgent.init(application, application, false, "YOUR_APP_KEY", "other", "other");
        UTAnalytics.getInstance().setAppApplicationInstance(application, new AnalyticsListener());
        AppMonitor.init(application);
        UTAnalytics.getInstance().turnOffAutoPageTrack();
        StatsReporter.initAnalytics();
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Worker threads run two levels below normal priority, and only one cached size per image is
     * kept in memory. Disk files get MD5 names and are capped at 50 * 1024 * 1024 = 52,428,800
     * bytes, and LIFO order runs the most recently queued request first.
     */
    private static ImageLoaderConfiguration buildImageLoaderConfig(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY-2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        return config.build();
    }
}
