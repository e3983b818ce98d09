/*
 * Builds and sends the SDK's server requests: an ad request through PlayerUrlBuilder and
 * HttpClient, and a playback request through if__2. buildRequest fills a parameter object from
 * DeviceInfo, YoukuProfile and the device utdid. playVideo then replaces its client code and
 * copies the same values into antiTheftChainKey before sending.
 */
package com.youku.cloud.base;

import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.EncodeUtils;
import com.youku.cloud.utils.HttpClient;
import com.youku.cloud.utils.SdkContext;
import com.youku.cloud.utils.http.async.HttpCallback;
import com.youku.upsplayer.do__2;
import com.youku.upsplayer.if__2;

public class  UpsRequests {
    /**
     * The timestamp is in seconds; float__2 stays unset when cid is null or empty, and is trimmed
     * otherwise.
     */
    private static com.youku.upsplayer.for_.do_ buildRequest(String vid, String cid) {
        com.youku.upsplayer.for_.do_ params = new com.youku.upsplayer.for_.do_();
        params.new__3 = vid;
        params.do__3 = DeviceInfo.getClientIp();
        params.try__2 = ClientCode.get(YoukuProfile.clientId);
        params.int__3 = EncodeUtils.encode(UTDevice.getUtdid(SdkContext.getContext()));
        if (!TextUtils.isEmpty(cid)) {
            params.float__2 = cid.trim();
        }
        params.for__3 = String.valueOf(System.currentTimeMillis() / 1000);
        params.else__2 = "1";
        params.goto__2 = "1";
        params.final__2 = YoukuProfile.clientId;
        params.class__2 = "standard";
        params.native__2 = DeviceInfo.getMac();
        params.return__2 = DeviceInfo.getNetworkType() + "";
        params.static__2 = EncodeUtils.encode(DeviceInfo.getBrand());
        params.switch__2 = DeviceInfo.getOsVersion();
        params.throws__2 = DeviceInfo.getVersion();
        return params;
    }

    public static void fetchAd(String atm, String vid, int videoType, boolean isFullScreen, int source, HttpCallback listener) {
        try {
            // Any exception while building the URL or starting the request is reported through
            // ErrorReporter and turned into listener.onFailure, so the caller still hears back.
            String url = PlayerUrlBuilder.buildAdUrl(atm, vid, videoType, isFullScreen,source);
            HttpClient.getInstance().get(url, null, listener);
        } catch (Exception e) {
            ErrorReporter.report(SdkContext.getContext(), 1, source, 101);
            listener.onFailure();
        }
    }

    public static void playVideo(String vid, String cid, do__2 listener) {
        if__2 youkuVideoInfo = new if__2(SdkContext.getContext(), new com.youku.upsplayer.do_.for_());
        com.youku.upsplayer.for_.do_ params = buildRequest(vid, cid);
        // Replaces the value set in buildRequest with the playback variant for the same client id.
        params.try__2 = ClientCode.getForPlayback(YoukuProfile.clientId);
        com.youku.antitheftchain.interfaces.for_ antiTheftChainKey = new com.youku.antitheftchain.interfaces.for_();
        antiTheftChainKey.if__8(0);
        // The id, client code, client IP and timestamp are read from params after the override, so
        // the key carries the same values as the request it is sent with.
        antiTheftChainKey.int__4(params.new__3);
        antiTheftChainKey.new__4(params.try__2);
        antiTheftChainKey.do__4(params.do__3);
        antiTheftChainKey.for__4(params.for__3);
        antiTheftChainKey.if__10(SdkContext.getContext());
        antiTheftChainKey.if__6(UTDevice.getUtdid(SdkContext.getContext()));
        antiTheftChainKey.if__4(AntiTheftChainClientType.External);

        youkuVideoInfo.if__6(antiTheftChainKey);

        com.youku.upsplayer.for_.if_ requestConfig = new com.youku.upsplayer.for_.if_();
        // Request settings passed alongside params; the user agent is the same one
        // CustomInfoFetchTask sends.
        requestConfig.do__3 = 10000;
        requestConfig.if__3 = 10000;
        requestConfig.do__4 = SdkContext.userAgent;

        youkuVideoInfo.if__7(params, null, requestConfig, listener);
    }

}
