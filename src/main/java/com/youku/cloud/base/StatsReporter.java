/*
 * Sends SDK analytics: initAnalytics reports one custom event through the UT tracker, carrying the
 * start time and device identifiers, and sendBeacon reports a playback beat as a fire-and-forget
 * GET. The two methods share no state.
 */
package com.youku.cloud.base;

import com.ut.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTTracker;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.cloud.player.YoukuProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class  StatsReporter {

    public static void initAnalytics() {
        Map<String, String> commonProperties = new HashMap<String, String>();
        // The pattern has no separators inside the time, so 09:05:07 is written as 090507.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HHmmss");
        Date curDate = new Date();
        commonProperties.put("time", simpleDateFormat.format(curDate));
        commonProperties.put("pid", "YOUR_PID");// 此处应该填写你实际的appid
        // Device identifiers come from DeviceInfo and the UT device id; each goes into the event's
        // property map as a string.
        commonProperties.put("rguid", UTDevice.getUtdid(com.youku.cloud.utils.SdkContext.getContext()));
        commonProperties.put("ouid", com.youku.cloud.utils.DeviceInfo.getOuid());
        commonProperties.put("guid", com.youku.cloud.utils.DeviceInfo.getGuid());
        commonProperties.put("imei", com.youku.cloud.utils.DeviceInfo.getImei());
        commonProperties.put("mac", com.youku.cloud.utils.DeviceInfo.getMac());
        commonProperties.put("deviceid", com.youku.cloud.utils.DeviceInfo.getDeviceId());
        commonProperties.put("ver", com.youku.cloud.utils.DeviceInfo.getVersion());

        // The property map is the only payload; the empty strings leave the builder's other text
        // arguments blank.
        UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(
                "YoukuApplication", 19999,
                "", "", "", commonProperties);
        UTTracker gbTracker = UTAnalytics.getInstance().getTrackerByAppkey("YOUR_APP_KEY");//此处应该填写你实际的appkey
        gbTracker.send(builder.build());

        com.youku.cloud.utils.Logger.log("youku_ut", "UT init:" + simpleDateFormat.format(curDate));
    }

    /**
     * Builds the query from the playback values and the profile client id, then sends it with a
     * null callback, so neither the response nor any failure is observed.
     */
    public static void sendBeacon(String vvid, String vid, long clb, int cpt, int vl, int full, String ft, int pc, int pt) {
        StringBuilder statUrlBuffer = new StringBuilder("https://gm.mmstat.com/yt/youkuclb.beats.gif");
        com.youku.cloud.utils.http.RequestParams requestValues = new com.youku.cloud.utils.http.RequestParams();
        requestValues.put("type", "android");
        requestValues.put("vvid", vvid);
        requestValues.put("vid", vid);
        requestValues.put("cf", cpt);
        requestValues.put("cpt", vl);
        requestValues.put("full", full);
        requestValues.put("lang", ft);
        requestValues.put("pc", pc);
        requestValues.put("clb", clb);
        requestValues.put("pt",pt);
        requestValues.put("clientid", YoukuProfile.clientId);

        com.youku.cloud.utils.HttpClient.getInstance().get(statUrlBuffer.toString(), requestValues, null);
    }
}
