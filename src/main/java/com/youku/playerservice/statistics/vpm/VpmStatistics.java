/*
 * Sends video-player monitoring records to one of two sinks, chosen on every call by
 * StatisticsGateway.isEnabled(). When it returns true, the Motu and AppMonitor libraries receive
 * the data directly. Otherwise each record goes through StatisticsGateway under module "vpm" in
 * two steps: register a monitor point's measure and dimension names, then commit values. Static
 * flags shared by all callers limit that registration to the first gateway-path call for each
 * point. Later calls only commit, so keys that first appear in later extension maps are never
 * added to the registered sets. isSampled and commitFail make the same switch for sampling checks
 * and failure alarms.
 */
package com.youku.playerservice.statistics.vpm;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.MotuVideoPlayerMonitor;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.youku.logging.core.PlayerLog;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VpmStatistics {
  // Each monitor point registers its measures and dimensions once, before its first commit.
  private static Boolean beforePlayCommitted = false;
  /**
   * Error records keep one flag per stage, so "playing" and "beforePlay" each register on their
   * own first call.
   */
  private static Boolean playingCommitted = false;
  private static Boolean impairmentCommitted = false;
  private static Boolean onePlayCommitted = false;
  private static Boolean oneChangeCommitted = false;
  private static Boolean playHeartbeatCommitted = false;

  /**
   * A null argument, including a null isPlaying, only logs a debug message and commits nothing. On
   * the gateway path, the point is chosen from isPlaying. For example, a first call with false
   * registers and commits "beforePlay" and sets beforePlayCommitted. A later call with true still
   * registers "playing", because that point has its own flag.
   */
  public static void commitPlayErrStatistics(MotuVideoPlayErrInfo videoPlayErrInfo,
      MotuVideoPlayErrStatisticsInfo videoPlayErrStatisticsInfo, Boolean isPlaying) {
    if (videoPlayErrInfo != null && isPlaying != null && videoPlayErrStatisticsInfo != null) {
      if (StatisticsGateway.isEnabled()) {
        MotuVideoPlayerMonitor
            .commitPlayErrInfoStatistics(videoPlayErrInfo, videoPlayErrStatisticsInfo, isPlaying);
      } else {
        String stage;
        // True only when the point for the current stage has not been registered yet. Both stages
        // share the same dimension list built below.
        if ((isPlaying && !playingCommitted) || (!isPlaying && !beforePlayCommitted)) {
          Set<String> dimensions = new LinkedHashSet<>();
          dimensions.add("mediaType");
          dimensions.add("videoFormat");
          dimensions.add("sourceIdentity");
          dimensions.add("playerCore");
          dimensions.add("isSuccess");
          dimensions.add("videoErrorCode");
          dimensions.add("videoErrorMsg");
          dimensions.add("bussinessType");
          dimensions.add("playWay");
          dimensions.add("videoPlayType");
          dimensions.add("cdnIP");
          dimensions.add("ccode");
          // Extension keys come after the fixed names. LinkedHashSet keeps that order and drops an
          // extension key that repeats a fixed name.
          if (videoPlayErrInfo.extInfoData != null && videoPlayErrInfo.extInfoData.size() > 0) {
            dimensions.addAll(videoPlayErrInfo.extInfoData.keySet());
          }
          Set<String> measures = new LinkedHashSet<>();
          // Error stages have no fixed measures, so their measures come only from
          // extStatisticsData. A null or empty map registers an empty measure set.
          if (videoPlayErrStatisticsInfo.extStatisticsData != null
              && videoPlayErrStatisticsInfo.extStatisticsData.size() > 0) {
            measures.addAll(videoPlayErrStatisticsInfo.extStatisticsData.keySet());
          }
          if (isPlaying) {
            StatisticsGateway.getInstance()
                .registerMeasureDimensions("vpm", "playing", measures,
                    dimensions);
            playingCommitted = true;
          } else {
            StatisticsGateway.getInstance()
                .registerMeasureDimensions("vpm", "beforePlay", measures,
                    dimensions);
            beforePlayCommitted = true;
          }
        }
        if (isPlaying) {
          stage = "playing";
        } else {
          stage = "beforePlay";
        }
        // The commit runs on every gateway-path call, including the first, after any registration
        // above. Dimensions and values come from the two info objects' toMap results.
        StatisticsGateway.getInstance()
            .commit("vpm", stage, videoPlayErrInfo.toMap(),
                videoPlayErrStatisticsInfo.toMap());
      }
    } else {
      PlayerLog.debug("VPM", "VideoPlayErrInfo is null");
    }
  }

  /**
   * Registers the "impairment" point with five fixed dimensions, two fixed measures and any
   * extension keys, then commits. A null argument only logs.
   */
  public static void commitImpairmentStatistics(MotuMediaBase motuMediaBase,
      ImpairmentStatisticsInfo statisticsInfo) {
    if (motuMediaBase != null && statisticsInfo != null) {
      if (StatisticsGateway.isEnabled()) {
        MotuVideoPlayerMonitor.commitImpairmentStatistic(motuMediaBase, statisticsInfo);
      } else {
        if (!impairmentCommitted) {
          Set<String> dimensions = new LinkedHashSet<>();
          dimensions.add("videoFormat");
          dimensions.add("mediaType");
          dimensions.add("sourceIdentity");
          dimensions.add("playerCore");
          dimensions.add("ccode");
          if (motuMediaBase.extInfoData != null && motuMediaBase.extInfoData.size() > 0) {
            dimensions.addAll(motuMediaBase.extInfoData.keySet());
          }
          Set<String> measures = new LinkedHashSet<>();
          // Unlike the error stages, these measure names are registered even when the statistics
          // info has no extension data.
          measures.add("impairmentDuration");
          measures.add("impairmentInterval");
          if (statisticsInfo.extStatisticsData != null && statisticsInfo.extStatisticsData.size()
              > 0) {
            measures.addAll(statisticsInfo.extStatisticsData.keySet());
          }
          StatisticsGateway.getInstance()
              .registerMeasureDimensions("vpm", "impairment", measures,
                  dimensions);
          impairmentCommitted = true;
        }
        // Dimension values come from toBaseMap here, not toMap as in the other Motu-based methods.
        StatisticsGateway.getInstance()
            .commit("vpm", "impairment", motuMediaBase.toBaseMap(),
                statisticsInfo.toMap());
      }
    } else {
      PlayerLog.debug("VPM", "commitImpairmentStatistic baseInfo or statisticsInfo is null");
    }
  }

  /**
   * Reports the key figures of a single playback as the "onePlay" point. It follows the same
   * register-once-then-commit pattern, with thirteen fixed dimensions and nineteen fixed measures
   * plus extension keys.
   */
  public static void commitPlayKeyStatistics(MotuMediaInfo motuMediaInfo,
      MotuStatisticsInfo statisticsInfo) {
    if (motuMediaInfo != null && statisticsInfo != null) {
      if (StatisticsGateway.isEnabled()) {
        MotuVideoPlayerMonitor.commitPlayKeyStatistics(motuMediaInfo, statisticsInfo);
      } else {
        if (!onePlayCommitted) {
          Set<String> dimensions = new LinkedHashSet<>();
          dimensions.add("mediaType");
          dimensions.add("videoWidth");
          dimensions.add("videoHeight");
          dimensions.add("videoCode");
          dimensions.add("screenSize");
          dimensions.add("videoFormat");
          dimensions.add("beforeDurationAdtype");
          dimensions.add("playType");
          dimensions.add("playWay");
          dimensions.add("videoProtocol");
          dimensions.add("sourceIdentity");
          dimensions.add("playerCore");
          dimensions.add("ccode");
          if (motuMediaInfo.extInfoData != null && motuMediaInfo.extInfoData.size() > 0) {
            dimensions.addAll(motuMediaInfo.extInfoData.keySet());
          }
          // These fixed measure names are registered whether or not a given commit supplies values
          // for them.
          Set<String> measures = new LinkedHashSet<>();
          measures.add("adPlayDuration");
          measures.add("videoPlayDuration");
          measures.add("bufferLatency");
          measures.add("videoFirstFrameDuration");
          measures.add("videoFrameRate");
          measures.add("avgVideoBitrate");
          measures.add("avgKeyFrameSize");
          measures.add("impairmentFrequency");
          measures.add("impairmentDuration");
          measures.add("impairmentDegree");
          measures.add("duration");
          measures.add("adUrlReqTime");
          measures.add("adPlayerPrepare");
          measures.add("videoUrlReqTime");
          measures.add("videoPlayerPrepare");
          measures.add("seekDuration");
          measures.add("cdnUrlReqDuration");
          measures.add("seekCount");
          measures.add("videoLocalCacheSize");
          if (statisticsInfo.extStatisticsData != null && statisticsInfo.extStatisticsData.size()
              > 0) {
            measures.addAll(statisticsInfo.extStatisticsData.keySet());
          }
          StatisticsGateway.getInstance()
              .registerMeasureDimensions("vpm", "onePlay", measures,
                  dimensions);
          onePlayCommitted = true;
        }
        // Dimension and value maps come from the two info objects' toMap, as in the error path.
        StatisticsGateway.getInstance()
            .commit("vpm", "onePlay", motuMediaInfo.toMap(),
                statisticsInfo.toMap());
      }
    } else {
      PlayerLog.debug("VPM", "commitPlayKeyStatistics baseInfo or statisticsInfo is null");
    }
  }

  /**
   * Has no direct-library branch and always goes through StatisticsGateway. Dimension and measure
   * names are taken only from the keys of the first non-null pair of maps. Empty maps register
   * empty sets but still commit, and later calls with new keys commit against that first
   * registration.
   */
  public static void commitOneChangeStatistics(Map<String, String> staticsArgs,
      Map<String, Double> valueArgs) {
    if (staticsArgs != null && valueArgs != null) {
      if (!oneChangeCommitted) {
        Set<String> dimensions = new LinkedHashSet<>();
        if (staticsArgs.size() > 0) {
          dimensions.addAll(staticsArgs.keySet());
        }
        Set<String> measures = new LinkedHashSet<>();
        if (valueArgs.size() > 0) {
          measures.addAll(valueArgs.keySet());
        }
        StatisticsGateway.getInstance()
            .registerMeasureDimensions("vpm", "oneChange", measures,
                dimensions);
        oneChangeCommitted = true;
      }
      StatisticsGateway.getInstance()
          .commit("vpm", "oneChange", staticsArgs, valueArgs);
    } else {
      PlayerLog.debug("VPM", "commitOneChangeStatistics --> param is null.");
    }
  }

  /**
   * Follows the same pattern as commitOneChangeStatistics, with its own flag for the
   * "playHeartbeat" point. Only the first non-null call's map keys define the registered names.
   */
  public static void commitHeartBeatStatistics(Map<String, String> staticsArgs,
      Map<String, Double> valueArgs) {
    if (staticsArgs != null && valueArgs != null) {
      if (!playHeartbeatCommitted) {
        Set<String> dimensions = new LinkedHashSet<>();
        if (staticsArgs.size() > 0) {
          dimensions.addAll(staticsArgs.keySet());
        }
        Set<String> measures = new LinkedHashSet<>();
        if (valueArgs.size() > 0) {
          measures.addAll(valueArgs.keySet());
        }
        StatisticsGateway.getInstance()
            .registerMeasureDimensions("vpm", "playHeartbeat", measures,
                dimensions);
        playHeartbeatCommitted = true;
      }
      StatisticsGateway.getInstance()
          .commit("vpm", "playHeartbeat", staticsArgs, valueArgs);
    } else {
      PlayerLog.debug("VPM", "commitHeartBeatStatistics --> param is null.");
    }
  }

  /**
   * When the gateway path is active, this returns true, so every record counts as sampled there.
   * Otherwise AppMonitor decides per module and monitor point.
   */
  public static boolean isSampled(String module, String monitorPoint) {
    if (StatisticsGateway.isEnabled()) {
      return AppMonitor.Stat.checkSampled(module, monitorPoint);
    } else {
      return true;
    }
  }

  /**
   * Takes any module and monitor point, not only "vpm". On the gateway path it commits without
   * registering first, unlike the commit methods above.
   */
  public static void commitFail(String module, String monitorPoint, String errorCode,
      String errorMsg) {
    if (StatisticsGateway.isEnabled()) {
      AppMonitor.Alarm.commitFail(module, monitorPoint, errorCode, errorMsg);
    } else {
      // The error code and message become the two dimensions under fixed keys. The measure map
      // stays empty, so the record carries no numeric values.
      Map<String, String> dimensions = new HashMap<String, String>();
      dimensions.put("error_code", errorCode);
      dimensions.put("error_msg", errorMsg);
      HashMap<String, Double> measures = new HashMap<>();
      StatisticsGateway.getInstance().commit(module, monitorPoint, dimensions, measures);
    }
  }
}
