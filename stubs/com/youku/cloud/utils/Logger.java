// Stand-in for the Youku cloud SDK's logger (com.youku.cloud.utils.Logger): writes to logcat.
package com.youku.cloud.utils;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
