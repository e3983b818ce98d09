// Stand-in for the Alibaba UT analytics SDK (com.ut.mini.UTTracker): logs each hit it is sent.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {
    private final String appKey;

    UTTracker(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Only logs; Alibaba's UTTracker sends the hit to its analytics service.
     */
    public void send(Map<String, String> hit) {
        Log.i("UTTracker", appKey + " " + hit);
    }
}
