// Stand-in for the Youku analytics SDK (com.youku.analytics.AnalyticsAgent): logs its start.
package com.youku.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {

    public static void init(Context context, Application application, boolean debug, String appKey,
                            String channel, String source) {
        Log.i("AnalyticsAgent", "init " + appKey + " channel " + channel + " source " + source);
    }
}
