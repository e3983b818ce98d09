// Stand-in for the Alibaba app monitor SDK (com.alibaba.mtl.appmonitor.AppMonitor): logs its start.
package com.alibaba.mtl.appmonitor;

import android.app.Application;
import android.util.Log;

public class AppMonitor {

    public static void init(Application application) {
        Log.i("AppMonitor", "init " + application.getPackageName());
    }
}
