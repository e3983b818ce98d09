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
    public static long tokenTimeOffset;
    public static long embedTimeOffset;
    public static String statisticsParameter;
    private static final String logTag = PlayerUrlBuilder.class.getSimpleName();
    public static String sdkVersion = "6.2.0.1";

    public static String buildCustomUrl(String vid, String scenes) {
        String str = YoukuProfile.clientSecret;
        long currentTimeMillis = (System.currentTimeMillis() / 1000) + embedTimeOffset;
        // embsig = 1_<time>_md5(<vid>_<time>_<client secret>)
        StringBuilder sb2 = new StringBuilder();
        sb2.append(vid);
        sb2.append("_");
        sb2.append(currentTimeMillis);
        sb2.append("_");
        sb2.append(str);
        String sb3 = sb2.toString();
        StringBuilder sb4 = new StringBuilder();
        sb4.append("1_");
        sb4.append(currentTimeMillis);
        sb4.append("_");
        sb4.append(EncodeUtils.md5(sb3));
        String sb5 = sb4.toString();
        Logger.d(logTag, "embsig: " + sb5);
        UpsRequestParams buildUpsRequest = buildUpsRequest(vid, scenes);
        AntiTheftChainParams antiTheftParams = new AntiTheftChainParams();
        antiTheftParams.setMode(0);
        antiTheftParams.setVid(buildUpsRequest.vid);
        antiTheftParams.setCcode(buildUpsRequest.ccode);
        antiTheftParams.setClientIp(buildUpsRequest.clientIp);
        antiTheftParams.setClientTs(buildUpsRequest.clientTs);
        antiTheftParams.setContext(ContextHolder.getContext());
        antiTheftParams.setUtdid(UTDevice.getUtdid(ContextHolder.getContext()));
        antiTheftParams.setClientType(AntiTheftChainClientType.External);
        QueryParams params = new QueryParams();
        params.put("vid", vid);
        params.put("ccode", buildUpsRequest.ccode);
        params.put("client_ip", buildUpsRequest.clientIp);
        params.put("client_ts", buildUpsRequest.clientTs);
        params.put("utid", buildUpsRequest.utid);
        params.put("client_id", YoukuProfile.clientId);
        params.put("type", "android");
        params.put("version", 20190812);
        params.put("video_id", vid);
        params.put("embsig", sb5);
        try {
            params.put("ckey", AntiTheftChainProvider.getInstance().getCkey(antiTheftParams));
        } catch (AntiTheftChainException e) {
            e.printStackTrace();
        }
        StringBuilder sb6 = new StringBuilder();
        sb6.append("https://api.videoplatform.example/players/custom.json?");
        sb6.append(params.toQueryString());
        return sb6.toString();
    }

    public static String buildAdUrl(String atm, String vid, int videoType, boolean isFullScreen, int source) {
        if (TextUtils.isEmpty(statisticsParameter)) {
            buildStatisticsParameter();
        }
        String str = "flv";
        String str2 = null;
        if (source == 7) {
            if (videoType == 0) {
                str2 = "hd2";
            } else if (videoType == 1) {
                str2 = "mp4";
            } else {
                str2 = "flv";
            }
        }
        if (source == 10) {
            str = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("https://ad.api.3g.videoplatform.example");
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
        sb.append(str);
        sb.append("&noqt=");
        sb.append(0);
        sb.append(str2 == null ? "" : "&dq=" + str2);
        sb.append("&version=1.0");
        sb.append("&vc=");
        sb.append("0");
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
        long currentTimeMillis = (System.currentTimeMillis() / 1000) + tokenTimeOffset;
        StringBuilder sb = new StringBuilder();
        sb.append(method);
        sb.append(":");
        sb.append(unsignedUrl);
        sb.append(":");
        sb.append(String.valueOf(currentTimeMillis));
        sb.append(":");
        sb.append("YOUR_SIGN_SECRET");
        String sb2 = sb.toString();
        String sign = EncodeUtils.md5(sb2);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(unsignedUrl);
        sb3.append("?_t_=");
        sb3.append(currentTimeMillis);
        sb3.append("&e=md5&_s_=");
        sb3.append(sign);
        return sb3.toString();
    }

    public static String buildConsumeUrl(String token) {
        Logger.d(logTag, "token: " + token);
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.videoplatform.example/players/consume.json");
        sb.append("?token=");
        sb.append(token);
        return sb.toString();
    }

    private static String urlEncode(String str) {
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
        request.ccode = CcodeUtils.getCcode(YoukuProfile.clientId);
        request.utid = EncodeUtils.encode(UTDevice.getUtdid(ContextHolder.getContext()));
        if (!TextUtils.isEmpty(ups_scenes)) {
            request.scenes = ups_scenes.replace(" ", "").trim();
        }
        request.clientTs = String.valueOf(System.currentTimeMillis() / 1000);
        request.defaultFlag = "1";
        request.extraFlag = "1";
        request.clientId = YoukuProfile.clientId;
        request.mode = "standard";
        request.mac = DeviceUtils.getMacAddress();
        request.network = "" + DeviceUtils.getNetworkType();
        request.encodedDeviceName = EncodeUtils.encode(DeviceUtils.getDeviceName());
        request.systemInfo = DeviceUtils.getSystemInfo();
        request.appInfo = DeviceUtils.getAppInfo();
        return request;
    }
}
