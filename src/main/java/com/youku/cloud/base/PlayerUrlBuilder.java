/*
 * Builds request URLs for a video platform's player, ad and token-consume endpoints from profile
 * credentials, device information and clock-based signatures. buildCustomUrl signs an embed token
 * over the vid, time and client secret, snapshots device data through buildUpsRequest, and asks
 * the anti-theft provider for a ckey over that same snapshot. buildAdUrl starts from the signed
 * path made by buildSignedUrl, then appends device and session fields and a statistics fragment
 * that is built once and cached. The public static time offsets are read on every call, so they
 * must be set before building any URL that needs server-aligned time.
 */
package com.youku.cloud.base;

import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.antitheftchain.exception.AntiTheftChainException;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainParams;
import com.youku.antitheftchain.interfaces.AntiTheftChainProvider;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.ContextHolder;
import com.youku.cloud.utils.DeviceUtils;
import com.youku.cloud.utils.EncodeUtils;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.PlaySession;
import com.youku.cloud.utils.http.QueryParams;
import com.youku.upsplayer.request.UpsRequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayerUrlBuilder {
    /**
     * Seconds added to the device clock only in buildSignedUrl; for example, device time 1000 with
     * an offset of 30 signs and sends 1030.
     */
    public static long tokenTimeOffset;
    /**
     * Seconds added only to the embsig time in buildCustomUrl; the UPS clientTs keeps raw device
     * time.
     */
    public static long embedTimeOffset;
    /**
     * Cached query fragment with no leading ampersand; buildAdUrl fills it when it is null or
     * empty, so clearing it forces a rebuild.
     */
    public static String statisticsParameter;
    private static final String logTag = PlayerUrlBuilder.class.getSimpleName();
    /**
     * Sent as ver inside the statistics fragment, so a change after the fragment is cached has no
     * effect until it is cleared.
     */
    public static String sdkVersion = "6.2.0.1";

    public static String buildCustomUrl(String vid, String scenes) {
        String clientSecret = YoukuProfile.clientSecret;
        // Whole seconds rather than milliseconds, matching the numeric form the signature embeds.
        long timestamp = (System.currentTimeMillis() / 1000) + embedTimeOffset;
        // embsig = 1_<time>_md5(<vid>_<time>_<client secret>)
        StringBuilder signSource = new StringBuilder();
        signSource.append(vid);
        signSource.append("_");
        signSource.append(timestamp);
        signSource.append("_");
        signSource.append(clientSecret);
        StringBuilder embsigBuilder = new StringBuilder();
        embsigBuilder.append("1_");
        embsigBuilder.append(timestamp);
        embsigBuilder.append("_");
        // For vid abc at time 100, the hashed source is "abc_100_" plus the secret and the result
        // is "1_100_" plus the hash.
        embsigBuilder.append(EncodeUtils.md5(signSource.toString()));
        String embsig = embsigBuilder.toString();
        Logger.d(logTag, "embsig: " + embsig);
        // The same snapshot feeds both the anti-theft parameters and the query, so the ckey is
        // computed over exactly the ccode, ip and timestamp that are sent.
        UpsRequestParams upsRequest = buildUpsRequest(vid, scenes);
        AntiTheftChainParams antiTheftParams = new AntiTheftChainParams();
        antiTheftParams.setMode(0);
        antiTheftParams.setVid(upsRequest.vid);
        antiTheftParams.setCcode(upsRequest.ccode);
        antiTheftParams.setClientIp(upsRequest.clientIp);
        antiTheftParams.setClientTs(upsRequest.clientTs);
        antiTheftParams.setContext(ContextHolder.getContext());
        antiTheftParams.setUtdid(UTDevice.getUtdid(ContextHolder.getContext()));
        antiTheftParams.setClientType(AntiTheftChainClientType.External);
        QueryParams params = new QueryParams();
        params.put("vid", vid);
        params.put("ccode", upsRequest.ccode);
        params.put("client_ip", upsRequest.clientIp);
        params.put("client_ts", upsRequest.clientTs);
        params.put("utid", upsRequest.utid);
        params.put("client_id", YoukuProfile.clientId);
        params.put("type", "android");
        params.put("version", 20190812);
        params.put("video_id", vid);
        params.put("embsig", embsig);
        try {
            // If the provider throws, the trace is printed and the URL is still returned, only
            // without a ckey field.
            params.put("ckey", AntiTheftChainProvider.getInstance().getCkey(antiTheftParams));
        } catch (AntiTheftChainException e) {
            e.printStackTrace();
        }
        StringBuilder url = new StringBuilder();
        url.append("https://api.videoplatform.example/players/custom.json?");
        url.append(params.toQueryString());
        return url.toString();
    }

    public static String buildAdUrl(String atm, String vid, int videoType, boolean isFullScreen, int source) {
        // Lazily built on the first ad request and reused for later ones.
        if (TextUtils.isEmpty(statisticsParameter)) {
            buildStatisticsParameter();
        }
        String resourceType = "flv";
        String definition = null;
        // Only position 7 sends a dq field: videoType 0 gives hd2, 1 gives mp4 and any other value
        // gives flv.
        if (source == 7) {
            if (videoType == 0) {
                definition = "hd2";
            } else if (videoType == 1) {
                definition = "mp4";
            } else {
                definition = "flv";
            }
        }
        // Position 10 sends rst with an empty value; every other position sends flv.
        if (source == 10) {
            resourceType = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("https://ad.api.3g.videoplatform.example");
        // The signed path already ends in a query such as "/adv?_t_=...&e=md5&_s_=...", so every
        // later field must begin with an ampersand.
        sb.append(buildSignedUrl("GET", "/adv"));
        sb.append("&vid=");
        sb.append(vid);
        sb.append("&site=1");
        sb.append("&position=");
        sb.append(source);
        sb.append("&is_fullscreen=");
        sb.append(isFullScreen ? 1 : 0);
        sb.append("&player_type=mdevice");
        sb.append("&sessionid=");
        sb.append(PlaySession.sessionId);
        sb.append("&device_type=");
        sb.append(DeviceUtils.getDeviceType());
        sb.append("&device_brand=");
        // Brand, model and OS release go through urlEncode; the other device values are appended
        // as returned.
        sb.append(urlEncode(Build.BRAND));
        sb.append("&net=");
        sb.append(DeviceUtils.getNetworkType());
        sb.append("&mdl=");
        sb.append(urlEncode(Build.MODEL));
        sb.append("&dvw=");
        sb.append(DeviceUtils.getScreenWidth());
        sb.append("&dvh=");
        sb.append(DeviceUtils.getScreenHeight());
        sb.append("&dprm=");
        sb.append(DeviceUtils.getScreenDensity());
        sb.append("&osv=");
        sb.append(urlEncode(Build.VERSION.RELEASE));
        sb.append("&aid=");
        sb.append(DeviceUtils.getAndroidId());
        sb.append("&aw=a");
        sb.append("&rst=");
        sb.append(resourceType);
        sb.append("&noqt=");
        sb.append(0);
        sb.append(definition == null ? "" : "&dq=" + definition);
        sb.append("&version=1.0");
        sb.append("&vc=");
        sb.append("0");
        // Separator needed because the statistics fragment starts directly with pid.
        sb.append("&");
        sb.append(statisticsParameter);
        sb.append("&atm=");
        sb.append(atm);
        sb.append("&partnerid=");
        sb.append(YoukuProfile.clientId);
        return sb.toString();
    }

    private static void buildStatisticsParameter() {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=");
        sb.append("YOUR_PID");
        // Guid and operator are left out when empty, while mac, imei and network are always
        // appended even if empty.
        if (!TextUtils.isEmpty(DeviceUtils.getGuid())) {
            sb.append("&guid=");
            sb.append(DeviceUtils.getGuid());
        }
        sb.append("&mac=");
        sb.append(DeviceUtils.getMacAddress());
        sb.append("&imei=");
        sb.append(DeviceUtils.getImei());
        sb.append("&ver=");
        sb.append(sdkVersion);
        if (!TextUtils.isEmpty(DeviceUtils.getOperator())) {
            sb.append("&operator=");
            sb.append(DeviceUtils.getOperator());
        }
        sb.append("&network=");
        sb.append(DeviceUtils.getNetwork());
        statisticsParameter = sb.toString();
        Logger.d("PlayFlow", "URL请求的statistic #getStatisticsParameter-->" + statisticsParameter);
    }

    // Appends a timestamp and md5 signature of "<method>:<url>:<time>:<secret>" to the url.
    public static String buildSignedUrl(String method, String unsignedUrl) {
        long timestamp = (System.currentTimeMillis() / 1000) + tokenTimeOffset;
        StringBuilder sb = new StringBuilder();
        sb.append(method);
        sb.append(":");
        sb.append(unsignedUrl);
        sb.append(":");
        sb.append(String.valueOf(timestamp));
        sb.append(":");
        sb.append("YOUR_SIGN_SECRET");
        String sign = EncodeUtils.md5(sb.toString());
        StringBuilder signedUrl = new StringBuilder();
        signedUrl.append(unsignedUrl);
        signedUrl.append("?_t_=");
        signedUrl.append(timestamp);
        signedUrl.append("&e=md5&_s_=");
        signedUrl.append(sign);
        return signedUrl.toString();
    }

    public static String buildConsumeUrl(String token) {
        Logger.d(logTag, "token: " + token);
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.videoplatform.example/players/consume.json");
        sb.append("?token=");
        // The token is appended as given, without URL encoding.
        sb.append(token);
        return sb.toString();
    }

    private static String urlEncode(String str) {
        // Null or empty input yields an empty string; if encoding throws, the original string is
        // returned unchanged.
        if (str != null && !"".equals(str)) {
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
            return str;
        }
        return "";
    }

    private static UpsRequestParams buildUpsRequest(String playId, String ups_scenes) {
        UpsRequestParams request = new UpsRequestParams();
        request.vid = playId;
        request.clientIp = DeviceUtils.getIpAddress();
        // The ccode is derived from the profile client id, so it changes only when that id
        // changes.
        request.ccode = CcodeUtils.getCcode(YoukuProfile.clientId);
        request.utid = EncodeUtils.encode(UTDevice.getUtdid(ContextHolder.getContext()));
        if (!TextUtils.isEmpty(ups_scenes)) {
            // Every space is removed, so "a, b" becomes "a,b"; null or empty scenes leave the
            // field unset.
            request.scenes = ups_scenes.replace(" ", "").trim();
        }
        // Raw device seconds with no offset, which is also the client_ts placed in the custom
        // query.
        request.clientTs = String.valueOf(System.currentTimeMillis() / 1000);
        request.defaultFlag = "1";
        request.extraFlag = "1";
        request.clientId = YoukuProfile.clientId;
        request.mode = "standard";
        request.mac = DeviceUtils.getMacAddress();
        // Concatenation with an empty string turns the network type into text.
        request.network = "" + DeviceUtils.getNetworkType();
        request.encodedDeviceName = EncodeUtils.encode(DeviceUtils.getDeviceName());
        request.systemInfo = DeviceUtils.getSystemInfo();
        request.appInfo = DeviceUtils.getAppInfo();
        return request;
    }
}
