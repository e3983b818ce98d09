// Stand-in for the ByteDance (Pangle) ad SDK entry com.bytedance.sdk.openadsdk.TTAdSdk (not served
// by any registry): init only records the config; no ad is ever served.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init app " + config.getAppId() + " (" + config.getAppName() + ")");
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
