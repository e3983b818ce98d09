// Stand-in for the Alibaba UT analytics SDK (com.ut.mini.UTAnalytics): logs its set-up and hands
// out one logging tracker per app key.
package com.ut.mini;

import android.app.Application;
import android.util.Log;

import com.youku.cloud.player.AnalyticsListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Set-up only logs and never reads the listener, where the real SDK starts tracking; trackers are
 * cached per app key.
 */
public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();

    private final Map<String, UTTracker> trackers = new HashMap<>();

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void setAppApplicationInstance(Application application, AnalyticsListener listener) {
        Log.i("UTAnalytics", "application " + application.getPackageName());
    }

    public void turnOffAutoPageTrack() {
        Log.i("UTAnalytics", "auto page track off");
    }

    public synchronized UTTracker getTrackerByAppkey(String appKey) {
        UTTracker tracker = trackers.get(appKey);
        if (tracker == null) {
            tracker = new UTTracker(appKey);
            trackers.put(appKey, tracker);
        }
        return tracker;
    }
}
