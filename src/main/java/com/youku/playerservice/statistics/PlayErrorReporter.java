/*
 * Turns player error codes into error reports and commits each one to VpmStatistics and to the
 * statistics log. onError picks a single code from an ErrorDetail or from the history string and
 * passes it through dispatchError to reportError. reportError builds a record of text fields and a
 * record of numeric fields from the request, the stream selector and the session. The setErrorMsg
 * family parses the string form of callback objects; once errorMsg is set, reportError takes the
 * CDN IP, URL, via, connList and timings from it instead of from the selector. The load-timer
 * methods give a millisecond load time, which is sent as loading2backtime when stopLoadTimer has
 * run before reportError.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.task.DelayedTask;
import com.youku.playerservice.statistics.vpm.VpmStatistics;
import com.youku.playerservice.util.DeviceUtils;
import com.youku.playerservice.util.PlayerUtils;
import com.youku.uplayer.PlayerErrorMsg;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;
import java.util.Map;

public class PlayErrorReporter {
    private PlaySession session;
    public PlayerErrorMsg errorMsg;
    public PlayerLoadingMsg loadingMsg;
    public PlayerLoadingEndMsg loadingEndMsg;
    private Context context;
    /**
     * Start of the current load in milliseconds from the monotonic nanoTime clock; 0 means no load
     * is being timed.
     */
    private long loadingStartTime = 0;
    /**
     * Last measured load time in milliseconds. It keeps its previous value until stopLoadTimer
     * measures again, and reportError sends -1 while it is 0 or less.
     */
    private long loadingDuration = 0;

    public PlayErrorReporter(PlaySession session) {
        this.context = session.getContext();
        this.session = session;
    }

    /**
     * String.valueOf turns a null obj into the text "null" before parsing. Once this field is
     * non-null, every later reportError takes its IP, URL, via, connList, KTime and CDNTime from
     * it.
     */
    public void setErrorMsg(Object obj) {
        this.errorMsg = PlayerErrorMsg.creat(String.valueOf(obj));
    }

    public void setLoadingMsg(Object obj) {
        this.loadingMsg = PlayerLoadingMsg.creat(String.valueOf(obj));
    }

    public void setLoadingEndMsg(Object obj) {
        this.loadingEndMsg = PlayerLoadingEndMsg.creat(String.valueOf(obj));
    }

    /**
     * Returns 0 for "no reportable code", which makes onError fall through to its next source.
     * Example: code 200 with sub -6002 gives 6002 + 20000 = 26002, and sub -5001 gives 25001. Sub
     * 40001 or 40002 passes through unchanged, and any other sub with 200 gives 0. Codes 101 to
     * 106 become 20101 to 20106, and any other code is returned as is.
     */
    public static int mapErrorCode(int errorCode, int errorSubCode) {
        int errorCodeTemp = errorCode;
        switch (errorCode) {
            case 200:
                if ((errorSubCode <= -6001 && errorSubCode >= -6004) || errorSubCode == -5001) {
                    errorCodeTemp = errorSubCode * -1 + 20000;
                } else if (errorSubCode == 40001 || errorSubCode == 40002) {
                    errorCodeTemp = errorSubCode;
                } else {
                    errorCodeTemp = 0;
                }
                break;
            case 102:
                errorCodeTemp = 20102;
                break;
            case 101:
                errorCodeTemp = 20101;
                break;
            case 103:
                errorCodeTemp = 20103;
                break;
            case 104:
                errorCodeTemp = 20104;
                break;
            case 105:
                errorCodeTemp = 20105;
                break;
            case 106:
                errorCodeTemp = 20106;
                break;
        }
        return errorCodeTemp;
    }

    /**
     * All codes from 20400 to 20499 share the description of 20400, and 20500 to 20599 share that
     * of 20500. For example, 20404 is described as 20400; any other code is looked up directly.
     */
    public static String getErrorDescription(int errorCode) {
        String desc;
        if (errorCode >= 20400 && errorCode < 20500) {
            desc = PlayerUtils.getErrorDesc(20400);
        } else if (errorCode >= 20500 && errorCode < 20600) {
            desc = PlayerUtils.getErrorDesc(20500);
        } else {
            desc = PlayerUtils.getErrorDesc(errorCode);
        }
        return desc;
    }

    /**
     * Accepts 30010 to 30017 and, in the 31xxx, 32xxx and 33xxx families, x910 and x912 to x917;
     * x911 is not included.
     */
    private boolean isDownloadError(int errorCode) {
        if (errorCode >= 30010 && errorCode <= 30017) {
            return true;
        }
        if (errorCode == 32910 || (errorCode >= 32912 && errorCode <= 32917)) {
            return true;
        }
        if (errorCode == 33910 || (errorCode >= 33912 && errorCode <= 33917)) {
            return true;
        }
        if (errorCode == 31910 || (errorCode >= 31912 && errorCode <= 31917)) {
            return true;
        }
        return false;
    }

    private boolean isCacheError(int errorCode) {
        if (errorCode == 15400) {
            return true;
        }
        if (errorCode == 15401) {
            return true;
        }
        return false;
    }

    /**
     * Accepts 30020 to 30023 and, in the 31xxx, 32xxx and 33xxx families, x920, x922 and x923;
     * x921 is not included.
     */
    private static boolean isDecodeError(int errorCode) {
        if (errorCode >= 30020 && errorCode <= 30023) {
            return true;
        }
        if (errorCode == 32920 || errorCode == 32922 || errorCode == 32923) {
            return true;
        }
        if (errorCode == 33920 || errorCode == 33922 || errorCode == 33923) {
            return true;
        }
        if (errorCode == 31920 || errorCode == 31922 || errorCode == 31923) {
            return true;
        }
        return false;
    }

    /**
     * reportError sends the negation of this as isSuccess, so a code matched here is reported with
     * isSuccess false. The ranges overlap (12000 is also in 10000 to 19999), so the order of
     * checks never changes the result. Example: 26002 from mapErrorCode falls in 20000 to 29999
     * and matches, while 30024 matches no rule and is reported with isSuccess true.
     */
    public boolean isIgnorableError(int errorCode) {
        if (errorCode == 12000 ||
                errorCode == 12010 ||
                errorCode == 13000  ||
                errorCode == 13001 ||
                isDecodeError(errorCode) || //解码错误
                isCacheError(errorCode)) {  //缓存错误
            return true;
        }
        if (errorCode == 30000) {
            return true;
        }
        if (errorCode >= 10000 && errorCode < 20000) {
            return true;
        }
        if (errorCode == 40001 || errorCode == 40002) {
            return true;
        }
        if (errorCode >= 20000 && errorCode < 30000) {
            return true;
        }
        if (isDownloadError(errorCode)) {
            return true;
        }
        if (errorCode >= 31400 && errorCode < 31420) {
            return true;
        }
        if (errorCode >= 33000 && errorCode < 33600) {
            return true;
        }
        if (isInternalError(errorCode)) {
            return true;
        }
        if (errorCode == -997 || errorCode == -998 || errorCode == -999) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive range 31000 to 31612, which also covers the 31400 to 31419 range checked
     * separately above.
     */
    private boolean isInternalError(int errorCode) {
        return errorCode >= 31000 && errorCode <= 31612;
    }

    /**
     * The selector may be null, and the text fields then fall back to empty strings. request must
     * be non-null, since its params are read without a check.
     */
    public void reportError(boolean isLive, int errorCode, MediaSource request, StreamSelector data) {

        MotuVideoPlayErrInfo errInfo = new MotuVideoPlayErrInfo();
        errInfo.playWay = "net";
        if (data != null) {
            errInfo.videoFormat = StatisticsUtils.getDefinitionName(data.getQualityIndex(), data.getDolbyStreamType());
            // A DRM fallback is reported as playWay "local" in place of the selector's network
            // type.
            errInfo.playWay = data.isDrmFallback() ? "local" : data.getNetworkType();
        }
        errInfo.mediaType = MotuMediaType.VOD;
        errInfo.isSuccess = !isIgnorableError(errorCode);

        errInfo.errorMsg = getErrorDescription(errorCode);
        // Code 0 gives an empty errorCode, while videoErrorCode below still carries "0".
        errInfo.errorCode = errorCode == 0 ? "" : ("" + errorCode);

        String strCDNIP = "";
        // Without a parsed error message, the selector's CDN IP is used. Otherwise the message's
        // IP text is parsed as an int and formatted; a parse failure leaves the empty string.
        if (this.errorMsg == null) {
            strCDNIP = data != null ? data.getCdnIp() : strCDNIP;
        } else {
            try {
                strCDNIP = DeviceUtils.intToIp(Integer.parseInt(errorMsg.IP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        errInfo.cdnIP = strCDNIP;
        //扩展错误信息表达式
        Map<String, String> infoData = errInfo.extInfoData = new HashMap<String, String>();
        infoData.put("codeVersion", "1.0");
        infoData.put("vvId", session.getSessionId());
        infoData.put("VPMIndex", String.valueOf(session.nextSwitchIndex()));
        infoData.put("videoType", data != null ? data.getCtype() : "");
        infoData.put("multiCDN", data != null ? String.valueOf(data.checkCdnAvailability()) : "");
        infoData.put("shiftCDN", session.getShiftCdn(request));
        infoData.put("vid", data != null ? data.getEncodeId() : "");
        infoData.put("showId", data != null ? data.getShowId() : "");
        infoData.put("psid", data != null ? data.getPsid() : "");
        infoData.put("quitType", request.getParams().getString("quitType", ""));
        infoData.put("userId", session.getUserId());
        // These keys share one try block: if one lookup throws, the keys after it in the block are
        // skipped, but the report is still sent.
        try {
            infoData.put("isCDN", session.getCdnFlag(request));
            infoData.put("URL", this.errorMsg == null ? session.playTracker.getPlayUrl(data) : this.errorMsg.URL);
            infoData.put("IP", errInfo.cdnIP);
            infoData.put("via", this.errorMsg == null ? "" : this.errorMsg.via);
            infoData.put("connList", this.errorMsg == null ? "" : this.errorMsg.connList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults to "0" and is overwritten with the selector's play mode when a selector exists.
        infoData.put("isRtmpe", "0");
        if (data != null) {
            infoData.put("isRtmpe", String.valueOf(data.getPlayMode()));
        }
        //软硬解状态
        infoData.put("decodingType", StatisticsUtils.getDecodingTypeName(data));
        try {
            infoData.put("clientIP", "");
            // Walks the null chain down to the UPS client IP; clientIP stays "" if any link is
            // missing.
            if (data != null && data.getVideoInfo() != null && data.getVideoInfo().getUps() != null
                    && data.getVideoInfo().getUps().ups_client_netip != null) {
                infoData.put("clientIP", data.getVideoInfo().getUps().ups_client_netip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isNetworkAvailable = DeviceUtils.isNetworkAvailable(context);
        // Network availability is sampled at reporting time, not at the moment the error happened.
        if (isNetworkAvailable) {// 表示当前跳转失败时网络正常
            infoData.put("brokenLink", "0");// 正常
        } else {// 表示当前跳转失败时，网络中断
            infoData.put("brokenLink", "1");// 异常
        }
        infoData.put("vvSource", request.getParams().getString("vvSource"));
        infoData.put("videoCode", request.getParams().getString("videoCodec"));
        infoData.put("videoErrorCode", String.valueOf(errorCode));
        // A fixed label is sent for replayable requests, and an empty string otherwise.
        String sourceIdentity = request.isReplayable ? "\u56de\u770b\u6216\u9884\u7ea6" : "";
        infoData.put("sourceIdentity", sourceIdentity);

        MotuVideoPlayErrStatisticsInfo errStatisticsInfo = new MotuVideoPlayErrStatisticsInfo();
        errStatisticsInfo.extStatisticsData = new HashMap<String, Double>();
        // Example: startLoadTimer at 1000 ms and stopLoadTimer at 1350 ms give 350.0. Without a
        // measurement, -1 is sent, and without an error message KTime and CDNTime are 0.
        errStatisticsInfo.extStatisticsData.put("loading2backtime", loadingDuration > 0 ? parseDoubleSafe("" + loadingDuration) : -1);
        errStatisticsInfo.extStatisticsData.put("KTime", errorMsg != null ? parseDoubleSafe(errorMsg.KTime) : 0d);//Ktime
        errStatisticsInfo.extStatisticsData.put("CDNTime", errorMsg != null ? parseDoubleSafe(errorMsg.CDNTime) : 0d);//CDNTime
        errStatisticsInfo.extStatisticsData.put("speedX", session.progress);
        // The same two records are committed with the isLive flag and then logged under
        // "NewErrorTrack".
        VpmStatistics.commitPlayErrStatistics(errInfo, errStatisticsInfo, isLive);
        StatisticsUtils.logStatistics("NewErrorTrack", "error", errInfo.toMap(), errStatisticsInfo.toMap());
    }

    private double parseDoubleSafe(String value) {
        return StatisticsUtils.parseDoubleSafe(value);
    }

    /**
     * An empty history code stops here, even if detail holds a code. After that check, exactly one
     * code is dispatched, in this priority: 29200, then a non-zero task mapping, then a detail
     * code of 10000 or more, then the history code. Example: a detail code of 5000 whose task maps
     * to 0 falls through to history "30024". Integer.valueOf throws NumberFormatException for
     * non-numeric history text.
     */
    public void onError(Context context, String errorHistoryCode, MediaSource request,
                        StreamSelector selector, ErrorDetail detail) {
        if (TextUtils.isEmpty(errorHistoryCode)) {
            return;
        }
        // isLive is taken from session.isSwitching and applies to every dispatch from this call.
        boolean isLive = session.isSwitching;
        if (detail != null && detail.code == 29200) {
            dispatchError(isLive, 29200, request, selector);
            return;
        }
        if (detail != null && detail.task != null) {
            DelayedTask task = detail.task;
            int errorCodeVpm = mapErrorCode(task.getErrorCode(), task.getSubErrorCode());
            if (errorCodeVpm != 0) {
                dispatchError(isLive, errorCodeVpm, request, selector);
                return;
            }
        }
        if (detail != null && detail.code >= 10000) {
            dispatchError(isLive, detail.code, request, selector);
            return;
        }
        if (!TextUtils.isEmpty(errorHistoryCode)) {
            dispatchError(isLive, Integer.valueOf(errorHistoryCode), request, selector);
        }
    }

    /**
     * Every path out of onError goes through this method, so a subclass that overrides it changes
     * where all of these reports go.
     */
    protected void dispatchError(boolean isLive, int errorCode, MediaSource request, StreamSelector selector) {
        reportError(isLive, errorCode, request, selector);
    }

    public void startLoadTimer() {
        // Uses nanoTime divided down to milliseconds, so only differences between two readings are
        // meaningful, not wall-clock time.
        loadingStartTime = System.nanoTime() / 1000000;
    }

    public void resetLoadTimer() {
        // After a reset, the next stopLoadTimer measures nothing and loadingDuration keeps its old
        // value.
        loadingStartTime = 0;
    }
    public void stopLoadTimer() {
        // Example: a start at 1000 ms and a stop at 1350 ms store 350.
        if (loadingStartTime > 0) {
            loadingDuration = System.nanoTime() / 1000000 - loadingStartTime;
        }
    }
}
