/*
 * Collects playback-session metrics and submits a "begin" and an "end" record through reportPlay
 * to VpmStatistics and the log. onResume and onPause add up play time, while onResume,
 * startLoading and updateLoadDuration measure load time. setCdnInfo parses a native key=value
 * timing string into costMap and the PlayTimeTrack, and addCpuUsage and onSwitch keep counters.
 * setPlayIndex and appendIp choose which segment URL is reported. costMap is never cleared, so
 * entries gathered before a report are included in every later one. isFirstPlay is static, so only
 * the first report in the process across all instances is flagged as first play.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.data.Segment;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.statistics.vpm.VpmStatistics;
import com.youku.playerservice.util.CompressUtils;
import com.youku.playerservice.util.DeviceUtils;
import com.youku.playerservice.util.PlayerUtils;
import com.youku.upsplayer.module.UpsCostTrace;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VvTrackStatistics {
    private final PlaySession session;
    private final NativeConfig nativeBridge;
    private PlayTimeTrack playTimeTrack;

    public VvTrackStatistics(PlayerTrack playerTrack, PlaySession session) {
        this.nativeBridge = playerTrack.getPlayer();
        this.session = session;
        // newCpuMonitor may yield null, which is why every use of playTimeTrack below checks for
        // null first.
        playTimeTrack = playerTrack.getPlayer().newCpuMonitor();
    }

    /**
     * Shared by every instance; reportPlay clears it after the first report.
     */
    protected static boolean isFirstPlay = true;
    /**
     * Start of the current play span in milliseconds; 0 means playback is paused or has not
     * started.
     */
    protected long playStartTime = 0;
    private long unusedTimestamp = 0;
    protected String ipList = "";
    public long nativeMainThreadCost = 0;
    protected long dolbyTime = 0;

    /**
     * Keys from setCdnInfo and collectCosts stay in the map and are merged into every report made
     * afterwards, including "end".
     */
    protected HashMap<String, Double> costMap = new HashMap<String, Double>();// ckey获取耗时,网络请求时间,json提取耗时
    public double avgVideoBitrate = 0;
    protected long playDuration = 0;// 播放时长

    public double videoFrameRate = 0;// 视频帧播放速率
    protected double cdnUrlReqDuration;// CDN链接请求耗时
    protected int playIndex = 0;
    private MotuVideoCode videoCode;
    private int cpuUsageSum;
    private int cpuUsageCount;
    /**
     * Kept as a double because it goes straight into the Double-valued statistics map.
     */
    private double switchCount;
    public long loadStartTime;// 视频加载开始时间
    public long loadDuration;// 视频加载耗时
    public UpsCostTrace upsInfo;

    /**
     * Adds the elapsed span, clamped at 0, and clears the start, so a second pause without a
     * resume adds nothing. Example: a start at 5000 ms and a pause at 8000 ms add 3000.
     */
    public void onPause(StreamSelector data) {
        if (playStartTime > 0) {
            long currentTime = System.nanoTime();
            currentTime = currentTime / 1000000;
            playDuration += Math.max(currentTime - playStartTime, 0);
        }
        playStartTime = 0;
        PlayerLog.debug("VVTrack", "pause playTime:" + playDuration);
    }

    public void onResume(StreamSelector data) {
        // Only starts a span if none is running, so repeated resumes keep the earliest start.
        if (playStartTime <= 0) {
            playStartTime = System.nanoTime();
            playStartTime = playStartTime / 1000000;
        }

        // The load start is set only outside a switch and only if it is not already set, so a load
        // in progress is not restarted.
        if (!session.isSwitching && loadStartTime <= 0) {
            loadStartTime = System.nanoTime();
            loadStartTime = loadStartTime / 1000000;
        }
    }

    public void reportBegin(Context context, int beginStage, StreamSelector data) {
        // The begin record carries beginStage, while reportEnd always sends stage 0.
        reportPlay("begin", beginStage, data, false);
    }

    public void reportEnd(Context context, StreamSelector data) {
        reportPlay("end", 0, data, false);
    }

    /**
     * Both callers pass isLive false, so mediaType is always VOD here. request must be non-null,
     * since its params are read throughout.
     */
    private void reportPlay(String playType, int beginStage, StreamSelector data, boolean isLive) {
        MediaSource request = session.getRequest();
        // Formatted with two decimals and parsed back as bufferLatency; Locale.CHINA uses '.' as
        // the decimal separator, so parseDouble can read the text.
        String loadDuration = String.format(Locale.CHINA, "%.2f", (float) this.loadDuration);
        // 定义VV解构
        MotuMediaInfo mediainfo = new MotuMediaInfo();
        mediainfo.mediaType = isLive ? MotuMediaType.LIVE : MotuMediaType.VOD;
        mediainfo.videoCode = videoCode;
        if (data != null) {
            mediainfo.videoFormat = PlayerUtils.getVideoFormat(data);
        }
        mediainfo.playType = playType;
        mediainfo.playWay = "net";
        if (data != null) {
            mediainfo.playWay = data.isDrmFallback() ? "local" : data.getNetworkType();
        }
        mediainfo.playerCore = "12";
        mediainfo.extInfoData = new HashMap<String, String>();
        mediainfo.extInfoData.put("codeVersion", "1.0");
        mediainfo.extInfoData.put("vvId", session.getSessionId());
        mediainfo.extInfoData.put("videoType", data != null ? data.getCtype() : "");
        mediainfo.extInfoData.put("isRtmpe", "0");
        if (data != null) {
            mediainfo.extInfoData.put("isRtmpe", String.valueOf(data.getPlayMode()));
        }
        mediainfo.extInfoData.put("userId", session.getUserId());
        // Unlike the error report, a missing selector gives null values for keys like vid, psid
        // and multiCDN.
        mediainfo.extInfoData.put("vid", data != null ? data.getEncodeId() : null);
        mediainfo.extInfoData.put("isAuto", StatisticsUtils.isPlayerStopped(request)
                ? "1"
                : "0");
        mediainfo.extInfoData.put("showId", request.getShowId());
        mediainfo.extInfoData.put("isCDN", session.getCdnFlag(request));
        mediainfo.extInfoData.put("vvSource", request.getParams()
                .getString("vvSource"));
        mediainfo.extInfoData.put("decodingType", getDecodingType(data));
        mediainfo.extInfoData.put("psid", data != null ? data.getPsid() : null);
        mediainfo.extInfoData.put("preloadinfo", request.getParams()
                .getString("preloadInfo"));
        mediainfo.extInfoData.put("multiCDN", data != null
                ? String.valueOf(data.checkCdnAvailability())
                : null);
        mediainfo.extInfoData.put("shiftCDN", request.getParams()
                .getString("shiftCDN"));
        mediainfo.extInfoData.put("isFirstPlay", isFirstPlay ? "1" : "0");
        // The flag is sent once as "1" and then cleared for every later report.
        if (isFirstPlay) {
            isFirstPlay = false;
        }
        mediainfo.extInfoData.put("isVip", session.isVip() ? "1" : "0");
        mediainfo.extInfoData.put("sourceIdentity", request.isReplayable
                ? "\u56de\u770b\u6216\u9884\u7ea6"
                : null);
        mediainfo.extInfoData.put("isPlayFromCache", request.getParams()
                .getString("isPlayFromCache"));
        mediainfo.beforeDurationAdtype = session.finishTracker.getState().getValue();
        mediainfo.extInfoData.put("URL", getPlayUrl(data));
        mediainfo.extInfoData.put("vvEndTime", data != null
                ? String.valueOf(data.getHeadDuration())
                : null);
        mediainfo.extInfoData.put("DolbyType", data == null
                ? ""
                : data.getDolbyStreamType());
        mediainfo.extInfoData.put("compressType", !CompressUtils.isCompressEnabled()
                ? "0"
                : "1");
        // 定义VV统计信息
        MotuStatisticsInfo motusinfo = new MotuStatisticsInfo();
        motusinfo.avgVideoBitrate = this.avgVideoBitrate; // 平均视频码率
        motusinfo.bufferLatency = parseDouble(loadDuration);
        motusinfo.videoFirstFrameDuration = parseDouble("0"); // 首帧时长 ms
        ImpairmentTracker stats = session.statisticsData;
        motusinfo.impairmentDuration = stats.impairmentTotalTime;
        motusinfo.impairmentFrequency = stats.impairmentOrder;
        motusinfo.videoFirstFrameDuration = parseDouble("0"); // 首帧时长 ms
        if (data != null) {
            motusinfo.videoPlayDuration = data.getDuration();
        }

        motusinfo.videoFrameRate = this.videoFrameRate; // 播放平均速率
        // Play time is capped at 60,000,000 ms; for example, a playDuration of 3000 becomes
        // "3000.00" and then 3000.0.
        motusinfo.duration = parseDouble(String.format(Locale.CHINA, "%.2f", Math.min(this.playDuration, 60000000f)));
        motusinfo.extStatisticsData = new HashMap<String, Double>();
        motusinfo.extStatisticsData.put("FrameLossCount", (double) session.statisticsData.impairmentCount);
        motusinfo.extStatisticsData.put("cpuUsage", getAverageCpuUsage());
        motusinfo.cdnUrlReqDuration = this.cdnUrlReqDuration;

        // A begin report refreshes the UPS and PlayTimeTrack costs in costMap. An end report
        // re-initialises the PlayTimeTrack but still sends the costs already stored in costMap.
        if (playType == "begin") {
            collectCosts();
        }
        if (playType == "end" && playTimeTrack != null) {
            playTimeTrack.init();
        }
        motusinfo.extStatisticsData.putAll(costMap);
        // These keys are put after the costMap merge, so they replace any costMap entry with the
        // same name.
        motusinfo.extStatisticsData.put("speedX", request.getParams()
                .getDouble("speedX"));
        motusinfo.extStatisticsData.put("DolbyTime", (double) dolbyTime);
        mediainfo.extInfoData.put("loopPlayIndex", "" + request.getParams()
                .getInt("loopPlayIndex"));
        motusinfo.extStatisticsData.put("feedType", request.getParams()
                .getDouble("feedMode"));
        motusinfo.extStatisticsData.put("switchCount", switchCount);
        motusinfo.extStatisticsData.put("beginStage", (double) beginStage);
        // 提交VV信息
        VpmStatistics.commitPlayKeyStatistics(mediainfo, motusinfo);
        StatisticsUtils.logStatistics("VVTrack", "VV " + playType, mediainfo.toMap(), motusinfo.toMap());
    }

    /**
     * Example input "videoHW=1;videoCodec=1;D_CDN_ONPrepare=120" sets hardware decode, HEVC and a
     * D_CDN_ONPrepare cost of 120.0. Pieces that are empty or not split into exactly two parts by
     * '=' are skipped. The main-thread cost is stored even when object is null.
     */
    public void setCdnInfo(Object object, long mainThreadCost) {
        this.nativeMainThreadCost = mainThreadCost;
        if (object == null) {
            return;
        }
        try {
            String info = object.toString();
            String[] results = info.split(";");
            if (results == null) {
                return;
            }
            HashMap<String, String> resultMap = new HashMap<String, String>();
            for (int i = 0; i < results.length; i++) {
                if (TextUtils.isEmpty(results[i])) {
                    continue;
                }
                String[] keyValue = results[i].split("=");
                if (keyValue != null && keyValue.length == 2) {
                    resultMap.put(keyValue[0], keyValue[1]);
                }
            }
            String videoHWDecodeResult = resultMap.get("videoHW");
            // Any value other than "1", including a missing key, sets software decode; the codec
            // below falls back to H264 the same way.
            if ("1".equals(videoHWDecodeResult)) {
                nativeBridge.getPlayerConfig().setHardwareDecode(true);
            } else {
                nativeBridge.getPlayerConfig().setHardwareDecode(false);
            }
            String code = resultMap.get("videoCodec");
            if ("1".equals(code)) {
                videoCode = MotuVideoCode.HEVC;
            } else {
                videoCode = MotuVideoCode.H264;
            }
            // The raw codec text is copied into the player settings and is null when the key is
            // absent.
            nativeBridge.getPlayerConfig().getSettings()
                    .getParams().putString("videoCodec", resultMap.get("videoCodec"));
            String cdnFrameWorkDuartion = resultMap.get("D_CDN_ONPrepare");
            String onPrepareOpenDuration = resultMap.get("D_CDN_ONPrepare_open");
            String findStreamInfoDuration = resultMap.get("D_CDN_Find_StreamInfo");
            // 首帧Packet耗时
            String firstVideoFrameReadDuration = resultMap.get("D_CDN_READ_First_Frame");
            // 首帧decode耗时
            String decoderFirstFrameDuration = resultMap.get("D_Decode_First_Frame");
            // 打开AVIO耗时
            String avioDuration = resultMap.get("D_CND_OPEN_AVIO");
            String openHeaderDuration = resultMap.get("D_CND_OPEN_Header");
            String pipeDuration = resultMap.get("D_PIPE_Create");

            /** cdn请求时间 **/
            cdnUrlReqDuration = parseDouble(resultMap.get("cdnUrlReqDuration"));

            // The timings are passed as raw strings, apart from the core total, which is the
            // already parsed CDN request time.
            if (playTimeTrack != null) {
                playTimeTrack.setPrepareTotalTime(cdnFrameWorkDuartion);
                playTimeTrack.setOpenUrlTime(onPrepareOpenDuration);
                playTimeTrack.setFindDecoderTime(findStreamInfoDuration);
                playTimeTrack.setFirstFrameReadTime(firstVideoFrameReadDuration);
                playTimeTrack.setFirstFrameRenderTime(decoderFirstFrameDuration);
                playTimeTrack.setCoreTotalTime(cdnUrlReqDuration + "");
                playTimeTrack.setTimeOffset(nativeMainThreadCost);
            }
            costMap.put("D_CDN_ONPrepare", parseDouble(cdnFrameWorkDuartion));
            costMap.put("D_CDN_ONPrepare_open", parseDouble(onPrepareOpenDuration));
            costMap.put("D_CDN_Find_StreamInfo", parseDouble(findStreamInfoDuration));
            costMap.put("D_CDN_READ_First_Frame", parseDouble(firstVideoFrameReadDuration));
            costMap.put("D_Decode_First_Frame", parseDouble(decoderFirstFrameDuration));
            costMap.put("D_CND_OPEN_AVIO", parseDouble(avioDuration));
            costMap.put("D_CND_OPEN_Header", parseDouble(openHeaderDuration));
            costMap.put("D_PIPE_Create", parseDouble(pipeDuration));
            costMap.put("D_Native_MainThread", (double) nativeMainThreadCost);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void collectCosts() {
        // The UPS costs are reset to 0 first, so a missing upsInfo reports zeros instead of values
        // left over from an earlier begin.
        costMap.put("ckeyCost", 0.0);
        costMap.put("netCost", 0.0);
        costMap.put("jsonParserCost", 0.0);
        if (this.upsInfo != null) {
            costMap.put("ckeyCost", (double) this.upsInfo.ckeyCost);
            costMap.put("netCost", (double) this.upsInfo.netCost);
            costMap.put("jsonParserCost", (double) this.upsInfo.jsonParserCost);
        }
        if (playTimeTrack != null) {
            costMap.putAll(playTimeTrack.toMap());
        }
    }

    protected String getDecodingType(StreamSelector data) {
        // Depends only on the player config's hardware flag, which setCdnInfo sets; the value sent
        // is the enum ordinal as text.
        DecodingType type = nativeBridge.getPlayerConfig().isHardwareDecode()
                ? DecodingType.HARDWARE
                : DecodingType.SOFTWARE;
        return type.ordinal() + "";
    }

    /**
     * Returns "" when there is no selector or bitstream, and null when the segment list is empty
     * or playIndex is out of range. Otherwise it returns the segment URL, then the backup URL, and
     * "" when the segment is null or both URLs are empty.
     */
    protected String getPlayUrl(StreamSelector data) {
        String playUrl = "";
        if (data == null || data.getCurrentBitStream() == null) {
            return playUrl;
        }
        List<Segment> segs = data.getCurrentBitStream().getSegments();
        if (segs != null && segs.size() > 0 && playIndex < segs.size()) {
            Segment seg = segs.get(playIndex);
            if (seg != null) {
                if (!TextUtils.isEmpty(seg.getUrl())) {
                    playUrl = seg.getUrl();
                } else if (!TextUtils.isEmpty(seg.getBackupUrl())) {
                    playUrl = seg.getBackupUrl();
                }
            }
        } else {
            return null;
        }
        return playUrl;
    }

    public void setPlayIndex(int index) {
        this.playIndex = index;
    }

    public void appendIp(int index, int ip, StreamSelector data) {
        // Also moves playIndex, which changes the segment whose URL getPlayUrl reports.
        this.playIndex = index;
        String ipString = DeviceUtils.intToIp(ip);
        if (!TextUtils.isEmpty(ipString)) {
            if (ipString.equals("0.0.0.0")) {
                ipString = "";
            }
            if (ipList.equals(""))
                ipList = ipString;
            else
                ipList = ipList + ";" + ipString;
        }
    }

    /**
     * Null or non-numeric text commits a failure record that carries the raw text, and returns 0.
     */
    protected double parseDouble(String decimal) {
        try {
            return Double.valueOf(decimal);
        } catch (Exception e) {
            VpmStatistics.commitFail("vpm", "commitPlayKeyStatistics", "01", decimal);
        }
        return 0;
    }

    public void updateLoadDuration(StreamSelector data) {
        // Only measured while switching. Example: a load start at 2000 ms and a call at 2600 ms
        // give 600.
        if (session.isSwitching) {
            loadDuration = System.nanoTime() / 1000000L - loadStartTime;
        }
    }

    public void startLoading() {
        // Restarts unconditionally, unlike onResume, which keeps an existing start.
        loadStartTime = System.nanoTime() / 1000000;
    }

    public void onSwitch() {
        switchCount++;
    }

    public void addCpuUsage(int cpuUsage) {
        this.cpuUsageSum += cpuUsage;
        this.cpuUsageCount++;
    }

    private double getAverageCpuUsage() {
        // Integer division, so a sum of 250 over 3 samples gives 83.0; before any sample it
        // returns -1.
        if (cpuUsageCount > 0) {
            return cpuUsageSum / cpuUsageCount;
        } else {
            return -1;
        }
    }
}
