// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (not served by any
// registry): events and page visits are written to the log instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Only AUTO exists in this stub, while the Umeng SDK's PageMode also has other modes such as
     * MANUAL.
     */
    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.i(TAG, "page collection mode " + mode);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + ": " + label);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "page start " + context.getClass().getSimpleName() + " (" + pageMode + ")");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "page end " + context.getClass().getSimpleName() + " (" + pageMode + ")");
    }
}
