/*
 * Turns a StreamSelector into a UPS playback request and hands it to UpsService. requestVideoUrl
 * sends source type 2 straight to the callback. Otherwise it notifies the PlayTimeTrack and builds
 * PlayVideoParams from the selector, the PlayerConfig and device details. It then creates the
 * timeout, cookie and ticket settings and fills default extra params before calling getVideoUrl.
 * setExtraParams and setSubtitleEnabled only affect requests made after they are called.
 */
package com.youku.playerservice.data.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.logging.core.ConfigProxy;
import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.data.DolbySupport;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.data.request.service.UpsService;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.DeviceUtils;
import com.youku.playerservice.util.EncryptUtils;
import com.youku.upsplayer.request.PlayVideoParams;
import com.youku.upsplayer.request.UpsRequestConfig;
import com.youku.uplayer.LogTag;

import java.util.HashMap;
import java.util.Map;

public class VideoInfoRequest {

    private Context context;
    /**
     * createUpsConfig uses this value as both the read timeout and the connect timeout.
     */
    private int timeout = 50000;
    private String cookie;
    private String ticket;
    private PlayTimeTrack listener;
    private boolean subtitleEnabled = false;
    /**
     * If this is null when a request starts, it is replaced with a two-entry default map. That map
     * is kept and reused by later requests.
     */
    private Map<String, String> extraParams;
    private PlayerConfig config;


    /**
     * The cookie and ticket are read once here, so if the config's values are reassigned later,
     * createUpsConfig still uses these captured copies.
     */
    public VideoInfoRequest(Context context, PlayerConfig config, PlayTimeTrack track) {
        this.context = context;
        this.cookie = (String) config.getExtras().get("cookie");
        this.ticket = config.getTicket();
        this.listener = track;
        this.config = config;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setSubtitleEnabled(boolean enabled) {
        subtitleEnabled = enabled;
    }

    public void requestVideoUrl(StreamSelector selector, String loadType, UpsCallback callback) {
        PlayerLog.debug(LogTag.TAG_PLAYER, "获取正片信息 getVideoUrl");
        // source type 2 needs no UPS request
        if (selector.getSourceType() == 2) {
            // The selector comes back unchanged, and the listener gets no start event for this
            // path.
            callback.onSuccess(selector);
            return;
        }
        if (listener != null) {
            listener.onUpsRequestStart();
        }
        PlayVideoParams requestVideo = buildPlayVideoInfo(selector, loadType);
        UpsService service = new UpsService(context, config, listener, selector.getRequestConfig());
        UpsRequestConfig upsConfig = createUpsConfig();
        //config extra params
        if (extraParams == null) {
            // The defaults are needad 0 and needbf 1. A map supplied by the caller is sent as it
            // is, without these defaults merged in.
            extraParams = new HashMap<>(2);
            extraParams.put("needad", "0");
            extraParams.put("needbf", "1");
        }
        service.getVideoUrl(requestVideo, extraParams, upsConfig, selector, callback, loadType);
    }

    private UpsRequestConfig createUpsConfig() {
        UpsRequestConfig upsConfig = new UpsRequestConfig();
        upsConfig.readTimeout = timeout;
        upsConfig.cookie = cookie;
        upsConfig.ticket = ticket;
        // The connect timeout copies the read timeout, so with the field's initial value both are
        // 50000.
        upsConfig.connectTimeout = upsConfig.readTimeout;
        return upsConfig;
    }

    private PlayVideoParams buildPlayVideoInfo(StreamSelector selector, String loadType) {
        PlayVideoParams playVideoInfo = new PlayVideoParams();
        playVideoInfo.classLevel = selector.getClassLevel();
        playVideoInfo.showHint = selector.isShowHint();
        // streamType is set only for long videos; for other videos it keeps the default from
        // PlayVideoParams.
        if (selector.isLongVideo()) {
            playVideoInfo.streamType = encodeStreamType(selector.getRequestedQuality());
        }
        if (!TextUtils.isEmpty(selector.getSourceKey())) {
            playVideoInfo.sourceKey = selector.getSourceKey();
        }
        // An id that fails validation is sent as rawVideoId with an empty videoId, so the server
        // gets the id in exactly one of the two fields.
        if (DeviceUtils.isValidVideoId(selector.getEncodeId())) {
            playVideoInfo.videoId = selector.getEncodeId();
        } else {
            playVideoInfo.videoId = "";
            playVideoInfo.rawVideoId = selector.getEncodeId();
        }
        if (!TextUtils.isEmpty(selector.getPlaySource())) {
            playVideoInfo.playSource = selector.getPlaySource();
        }
        if (!TextUtils.isEmpty(selector.getStreamTag())) {
            playVideoInfo.streamTag = selector.getStreamTag();
        }
        playVideoInfo.audioCodec = selector.getAudioCodec();
        playVideoInfo.deviceId = DeviceUtils.getDeviceId(context);
        // The region comes from the config first, then from the selector, and otherwise uses a
        // fixed default.
        if (!TextUtils.isEmpty(config.getRegion())) {
            playVideoInfo.region = config.getRegion();
        } else if (!TextUtils.isEmpty(selector.getRegion())) {
            playVideoInfo.region = selector.getRegion();
        } else {
            playVideoInfo.region = "01010101";
        }
        // A stageCode of 0 counts as unset and is left out of the request.
        if (selector.getStageCode() != 0) {
            playVideoInfo.stageCode = String.valueOf(selector.getStageCode());
        }
        playVideoInfo.utdid = UTDevice.getUtdid(context);
        // The timestamp is in whole seconds, so 12345678 ms becomes "12345".
        playVideoInfo.clientTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
        playVideoInfo.optionFlag = "1";
        playVideoInfo.featureFlag = "1";
        if (subtitleEnabled) {
            playVideoInfo.mediaTypes = "standard,audio,subtitle";
        } else {
            playVideoInfo.mediaTypes = "standard,audio";
        }
        // A region-bound selector always sends h265 "0", whatever the config says about H.265
        // support.
        boolean notRequest265 = selector.isRegionBound();
        PlayerLog.debug(LogTag.TAG_PLAYER, "createPlayVideoInfo --> isNotRequest265 :" + notRequest265);
        if (notRequest265) {
            playVideoInfo.h265 = "0";
        } else {
            playVideoInfo.h265 = config.isH265Enabled() ? "1" : "0";
        }
        // Device type 1 maps to 1000, types 2 through 4 all map to 4000, and any other value,
        // including 0, maps to 9999.
        switch (DeviceUtils.getDeviceType(context)) {
            case 1:
                playVideoInfo.deviceType = "1000";
                break;
            case 2:
            case 3:
            case 4:
                playVideoInfo.deviceType = "4000";
                break;
            default:
                playVideoInfo.deviceType = "9999";
                break;
        }
        playVideoInfo.preloadFlag = "0";
        // Any loadType other than normal_load (compared without regard to case) marks the request
        // as a preload, and so does a null loadType.
        if (!"normal_load".equalsIgnoreCase(loadType)) {
            playVideoInfo.preloadFlag = "1";
        }
        playVideoInfo.brand = Build.BRAND;
        playVideoInfo.deviceName = config.getDeviceName();
        playVideoInfo.osVersion = config.getOsVersion();
        playVideoInfo.appVersion = config.getAppVersion();
        playVideoInfo.yktk = (String) config.getExtras().get("yktk");
        playVideoInfo.stoken = (String) config.getExtras().get("stoken");
        playVideoInfo.ptoken = (String) config.getExtras().get("ptoken");
        // The encrypted value is URL-encoded before it is stored. If any step throws, the request
        // is still built, possibly without encryptRClient and keyIndex.
        try {
            String tag = EncryptUtils.TAG;
            PlayerLog.debug(tag, "播放请求前从安全保镖接口获取加密R1，将encryptR_client和key_index参数传给ups服务端");
            String key_index = EncryptUtils.getKeyIndex(context);
            String staticSafeEncrypt = EncryptUtils.staticSafeEncrypt(context, key_index, "");
            playVideoInfo.encryptRClient = DeviceUtils.urlEncode(staticSafeEncrypt);
            playVideoInfo.keyIndex = key_index;
            PlayerLog.debug(tag, "staticSafeEncrypt:" + staticSafeEncrypt);
            PlayerLog.debug(tag, "encryptR_client:" + playVideoInfo.encryptRClient);
            PlayerLog.debug(tag, "key_index:" + key_index);
        } catch (Exception e) {
        }
        playVideoInfo.maxLevel = String.valueOf(selector.getMaxLevel());
        // dolby capability is sent only when the remote switch is on
        if ("1".equals(ConfigProxy.getInstance().getConfig("network_retry_config", "dolby_switch", "0"))) {
            playVideoInfo.dolbyFlag = DolbySupport.getSupportInfo();
        }
        return playVideoInfo;
    }


    /**
     * Maps the selector's quality code to the UPS stream type: 5 gives "1", 2 gives "2", 1 gives
     * "3", 0 gives "4" and 4 gives "5". Any other code, such as 3 or 99, gives an empty string.
     */
    private String encodeStreamType(int video_type) {
        String vt = "";
        if (video_type == 5) {
            vt = "1";
        } else if (video_type == 2) {
            vt = "2";
        } else if (video_type == 1) {
            vt = "3";
        } else if (video_type == 0) {
            vt = "4";
        } else if (video_type == 4) {
            vt = "5";
        }
        return vt;
    }

}
