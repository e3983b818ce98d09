/*
 * Measures playback stalls and reports the ones worth counting to the statistics backend.
 * startImpairment opens a snapshot with a monotonic millisecond start time and the play progress,
 * endImpairment closes it and filters it by duration, and reportImpairment packs stream, session
 * and loading details into two maps that are committed through VpmStatistics and logged. A
 * snapshot is only opened while the session's isSwitching flag is set and the player core does not
 * ignore stalls, and endImpairment does nothing unless a snapshot is open. impairmentOrder and
 * impairmentTotalTime only grow for stalls that pass every filter.
 */
package com.youku.playerservice.statistics;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.logging.core.ConfigProxy;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.statistics.model.ImpairmentSnapshot;
import com.youku.playerservice.statistics.vpm.VpmStatistics;
import com.youku.playerservice.util.MediaSourceUtil;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;

public class ImpairmentTracker {
    private PlaySession session;
    /**
     * Sum in milliseconds of every counted stall; discarded or too-short stalls add nothing.
     */
    public double impairmentTotalTime = 0;
    /**
     * Number of counted stalls; it decides whether a new snapshot gets an interval and is reported
     * as the stall's order, starting at 1.
     */
    public int impairmentOrder = 0;
    protected int impairmentCount;
    private boolean isImpairing;
    /**
     * Latest snapshot; the next startImpairment reads its endTime to compute the gap between
     * stalls.
     */
    private ImpairmentSnapshot impairment;
    private NativeConfig playerCore;

    public ImpairmentTracker(PlaySession session) {
        this.playerCore = session.getPlayer();
        this.session = session;
    }

    public void onImpairmentBuffer(int msg1) {
        impairmentCount++;
    }

    public void startImpairment() {
        if (!this.session.isSwitching)
            return;

        if (playerCore.isImpairmentIgnored())
            return;

        // Times come from System.nanoTime divided by 1,000,000, so they are monotonic milliseconds
        // usable only as differences, not wall-clock times.
        ImpairmentSnapshot impairment = new ImpairmentSnapshot();
        impairment.startTime = System.nanoTime() / 1000000L;
        impairment.progress = playerCore.getProgress();
        // The gap is only filled once a stall has been counted; for example, a previous end of
        // 10000 ms and a new start of 25000 ms give an interval of 15000.
        if (impairmentOrder > 0 && this.impairment != null)
            impairment.interval = impairment.startTime - this.impairment.endTime;
        this.impairment = impairment;
        isImpairing = true;
    }

    public void endImpairment(StreamSelector selector) {
        if (!isImpairing)
            return;

        // Cleared first so every exit path below closes the stall, even the discarding ones.
        isImpairing = false;
        impairment.endTime = (System.nanoTime() / 1000000L);
        double impairmentDuration = impairment.getDuration();

        // Stalls of zero or negative length, longer than 180000 ms, or starting at progress 0 or
        // below are dropped and the snapshot is reset.
        if ((impairmentDuration <= 0) || (impairmentDuration > 180000) || (impairment.progress <= 0.0F)) {
            impairment.reset();
            return;
        }

        // 以下为非常规的卡顿现象，要记录的
        // 卡顿时长低于配置的下限时不统计
        int impairmentTimeLimit = Integer.parseInt(ConfigProxy.getInstance().getConfig("autoQualitySwitch",
                "impairmentTimeLimit", "40"));
        // The lower limit comes from the autoQualitySwitch config with "40" as the default
        // argument, and a non-numeric value makes parseInt throw. With 40, a 30 ms stall returns
        // here uncounted and its snapshot is left as is, while a 200 ms stall is counted.
        if (impairmentDuration < impairmentTimeLimit) {
            return;
        }

        impairmentTotalTime += impairmentDuration;
        // Incremented before reporting, so the first counted stall is reported with order 1.
        impairmentOrder++;

        reportImpairment(selector, impairment);

    }

    public void reportImpairment(StreamSelector selector, ImpairmentSnapshot impairment) {
        // Nothing is reported without a selector and its settings, but the totals in endImpairment
        // are already updated by then.
        if (selector == null || selector.getSettings() == null)
            return;
        MediaSource source = selector.getSettings();

        MotuMediaInfo mediaInfo = new MotuMediaInfo();
        mediaInfo.videoFormat = (MediaSourceUtil.getVideoFormat(selector));
        mediaInfo.mediaType = MotuMediaType.VOD;
        mediaInfo.playerCore = "12";
        mediaInfo.extInfoData = new HashMap<>();
        String playWay = selector.isDrmFallback() ? "local" : "net";
        mediaInfo.extInfoData.put("playWay", playWay);
        mediaInfo.extInfoData.put("vvId", session.getSessionId());
        PlayErrorReporter errorReporter = session.reporter;
        PlayerLoadingMsg loadingMsg = errorReporter.loadingMsg;
        PlayerLoadingEndMsg loadingEndMsg = errorReporter.loadingEndMsg;
        // A missing loading message is replaced by an empty one so the getters below can still be
        // read; the loading-end message is handled the same way further down.
        loadingMsg = loadingMsg != null ? loadingMsg : new PlayerLoadingMsg();

        mediaInfo.extInfoData.put("videoType", selector.getCtype());
        mediaInfo.extInfoData.put("isRtmpe", "0");
        mediaInfo.extInfoData.put("isRtmpe", String.valueOf(selector.getPlayMode()));
        mediaInfo.extInfoData.put("isAuto", StatisticsUtils.isPlayerStopped(source) ? "1" : "0");
        mediaInfo.extInfoData.put("userId", session.getUserId());
        mediaInfo.extInfoData.put("vid", selector.getEncodeId()); // 视频ID
        mediaInfo.extInfoData.put("loadingState", loadingMsg.loadingState);
        mediaInfo.extInfoData.put("playUrl", loadingMsg.playUrl);
        mediaInfo.extInfoData.put("cdnIP", loadingMsg.getCdnIP());
        mediaInfo.extInfoData.put("fileId", PlayerLoadingMsg.getFileId(loadingMsg.playUrl));
        mediaInfo.extInfoData.put("vvSource", source.getExtras().getString("vvSource"));
        mediaInfo.extInfoData.put("decodingType", StatisticsUtils.getDecodingTypeName(selector));
        mediaInfo.extInfoData.put("psid", selector.getPsid());
        mediaInfo.extInfoData.put("videoCode", selector.getSettings().getExtras().getString("videoCodec"));
        mediaInfo.extInfoData.put("multiCDN", String.valueOf(selector.checkCdnAvailability()));
        mediaInfo.extInfoData.put("shiftCDN", session.getShiftCdn(source)); // 切cdn
        // sourceIdentity is only filled for replay or reservation playback; otherwise null is
        // stored under that key.
        mediaInfo.extInfoData.put("sourceIdentity", playerCore.getPlayParams().isReplayOrReservation ?
                "回看或预约" : null);
        mediaInfo.extInfoData.put("isCDN", session.getCdnFlag(source));

        ImpairmentStatisticsInfo impairmentStatisticsInfo = new ImpairmentStatisticsInfo();
        impairmentStatisticsInfo.impairmentDuration = impairment.getDuration(); // 卡顿时长
        impairmentStatisticsInfo.impairmentInterval = impairment.interval;// 端监测的相邻两次卡顿间隔
        loadingEndMsg = loadingEndMsg != null ? loadingEndMsg : new PlayerLoadingEndMsg();
        impairmentStatisticsInfo.extStatisticsData = new HashMap<>();

        impairmentStatisticsInfo.extStatisticsData.put("netSpeed", loadingMsg.getNetSpped()); // 缓冲速度
        impairmentStatisticsInfo.extStatisticsData.put("avgNetSpeed", loadingMsg.getAvgNetSpeed()); // 总缓冲平均速度
        impairmentStatisticsInfo.extStatisticsData.put("avgBitRate", loadingMsg.getAvgBitRate()); // 总缓冲平均码率
        impairmentStatisticsInfo.extStatisticsData.put("rangeDuration", loadingMsg.getRangeDuration()); // 缓冲时长
        impairmentStatisticsInfo.extStatisticsData.put("impairmentPoint", loadingMsg.getImpairmentPoint());// 卡顿开始时间点
        impairmentStatisticsInfo.extStatisticsData.put("impairmentVideoPosition", (double) impairment.progress);// 卡顿开始时视频位置

        impairmentStatisticsInfo.extStatisticsData.put("impairmentOrder", (double) impairmentOrder);// 卡顿次数
        impairmentStatisticsInfo.extStatisticsData.put("cpuTakeUP", loadingEndMsg.getCpuTakeUP());// CPU占用率
        impairmentStatisticsInfo.extStatisticsData.put("networkBPS", loadingEndMsg.getNetworkBPS());// 网络带宽
        impairmentStatisticsInfo.extStatisticsData.put("storageAvailability", loadingEndMsg.getStorageAvailability());// 可用存储
        impairmentStatisticsInfo.extStatisticsData.put("speedX", playerCore.getPlaySpeed());// 加速比
        // Commits both maps, then also logs them under BreakTrack and impairment through
        // StatisticsUtils.
        VpmStatistics.commitImpairmentStatistics(mediaInfo, impairmentStatisticsInfo);

        StatisticsUtils.logStatistics("BreakTrack", "impairment", mediaInfo.toMap(),
                impairmentStatisticsInfo.toMap());
    }
}
