/*
 * Holds the realtime upload policy in one shared instance: flush limits, an upload window and
 * allowed network types. shouldFlush compares a batch against the interval in ms, a message count
 * and a size in bytes, which default to 30,000, 30 and 200 KiB. applyConfig replaces these limits
 * with clamped values. startWindow opens a window lasting durationMillis. isWindowExpired closes
 * it once that time passes, and isNetworkAllowed answers false while no window is open.
 */
package com.taobao.tao.log.upload;

import android.content.Context;
import android.util.Log;

import com.taobao.tao.log.TLogConfig;
import com.taobao.tao.log.TLogFileUtils;

import java.util.Map;

public class UploadConfig {

    private String[] networkTypes;
    private int interval = 10 * 3 * 1000;
    private int maxLogNum = 30;
    private int maxLogSize = 200 * 1024;
    private long durationMillis = -1;
    private long expireTime = -1;// 上传窗口过期时间点判断
    private long startTime = -1;
    private Map<String, String> extras;
    private Map<String, Integer> settings;
    private static UploadConfig instance = new UploadConfig();
    /**
     * True while no upload window is open; startWindow clears it, and reset and isWindowExpired
     * set it.
     */
    private boolean idle = true;
    private int retryLimit = 1;
    private static final String TAG = UploadConfig.class.getSimpleName();

    public static UploadConfig getInstance() {
        return instance;
    }

    /**
     * 以秒为单位设置上传窗口时长, 最长 3,600 秒.
     */
    public void setDurationSeconds(long durationSeconds) {
        // Argument is in seconds: 90 becomes 90,000 ms and anything above 3,600
        // is capped at 3,600,000. Zero or negative keeps the previous value, initially -1.
        if (durationSeconds > 0) {
            if (durationSeconds <= 3600) {
                durationMillis = durationSeconds * 1000;
            } else {
                durationMillis = 3600 * 1000;
            }
        }
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * 指定允许上传的网络类型.
     */
    public void setNetworkTypes(String[] networkTypes) {
        this.networkTypes = networkTypes;
    }

    /**
     * 应用配置策略
     */
    public void applyConfig(Map<String, Integer> settings) {
        // The map must not be null; absent keys keep their current limits.
        this.settings = settings;
        if (this.settings.containsKey("interval")) {
            interval = this.settings.get("interval");
            // interval arrives in seconds and must lie in 10 to 120, otherwise 30 is used: 5
            // becomes 30,000 ms, while 60 becomes 60,000 ms.
            if (interval > 120 || interval < 10) {
                interval = 3 * 10;
            }
            interval = interval * 1000;
        }
        if (this.settings.containsKey("logNum")) {
            maxLogNum = this.settings.get("logNum");
            if (maxLogNum > 100 || maxLogNum < 1) {
                maxLogNum = 30;
            }
        }
        if (this.settings.containsKey("logSize")) {
            maxLogSize = this.settings.get("logSize");
            // logSize arrives in KiB and must lie in 100 to 200, otherwise 200 is used: 150
            // becomes 153,600 bytes.
            if (maxLogSize > 200 || maxLogSize < 100) {
                maxLogSize = 200;
            }
            maxLogSize = maxLogSize * 1024;
        }
    }

    /**
     * 实时写入开始时 ，开启上传窗口。若已有窗口，默认会刷新，将窗口时段延长
     */
    public void startWindow() {
        idle = false;
        // If durationMillis is still -1, expireTime lands before the current time, so the next
        // isWindowExpired call closes the window.
        expireTime = System.currentTimeMillis() + durationMillis;
        startTime = System.currentTimeMillis();
    }

    /**
     * Leaves the limits, duration, extras and retry limit unchanged.
     */
    public void reset() {
        networkTypes = null;
        idle = true;
        expireTime = -1;
        startTime = -1;
    }

    /**
     * Any single limit reached is enough; a limit of zero or below is skipped. With maxLogSize
     * 204,800, a buffer of 204,800 characters flushes.
     */
    public boolean shouldFlush(int bufferSize, int pendingCount, long pendingTime) {
        if (maxLogNum > 0) {
            if (pendingCount >= maxLogNum) {
                return true;
            }
        }
        if (maxLogSize > 0) {
            if (bufferSize >= maxLogSize) {
                return true;
            }
        }

        if (interval > 0) {
            if (pendingTime >= interval) {
                return true;
            }
        }

        return false;
    }

    /**
     * 当前网络环境是否可上传.
     */
    public boolean isNetworkAllowed() {
        if (idle) {
            return false;// 窗口期内才允许刷日志
        }
        // check network.
        String currentNetworkType = getNetworkType(TLogConfig.getContext());
        // A listed type matches case-insensitively. A null current type matches none, while a null
        // or empty list allows any network.
        if (networkTypes != null && networkTypes.length > 0) {
            for (String networkType : networkTypes) {
                if (networkType.equalsIgnoreCase(currentNetworkType)) {
                    return true;
                }
            }
        } else {
            if (!"WIFI".equals(currentNetworkType)) {
            }
            return true;
        }

        return false;
    }

    private String getNetworkType(Context context) {
        if (context == null) {
            return null;
        }
        return TLogFileUtils.getNetworkType(context);
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public boolean isWindowExpired() {
        if (idle) {
            return true;
        }
        long current = System.currentTimeMillis();
        Log.i(TAG, "The remain time is : " + (expireTime - current));
        // Expiry also sets idle, so isNetworkAllowed returns false until startWindow runs again.
        if (current >= expireTime) {
            idle = true;
            return true;
        }
        return false;
    }
}
