// Stand-in for the Umeng common SDK class com.umeng.commonsdk.UMConfigure (not served by any
// registry): logs the pre-init and init steps with the key and channel.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
        Log.i(TAG, "preInit key " + appKey + ", channel " + channel);
    }

    /**
     * Only logs, ignoring context and pushSecret; Umeng's init starts its SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init key " + appKey + ", channel " + channel + ", device type " + deviceType);
    }
}
