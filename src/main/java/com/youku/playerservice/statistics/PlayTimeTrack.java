/*
 * Times the stages of starting a playback and turns them into cost figures for statistics and a
 * readable log. Each event method stamps a milestone in monotonic milliseconds and subtracts an
 * earlier one, so the results depend on calls arriving in this order: onPlayRequest,
 * onRequestVideo, onStartReqUps, onEndReqUps, onBeforeVideoInfoGetted, onVideoInfoGettedDone,
 * onPreparePlayerStart, onPreparePlayerDone and onPlayDone. Most costs are only written while
 * still 0, so the first occurrence per session counts until init clears them. toMap exports the
 * costs as doubles, and getPlayTimeContent adds timing strings supplied through the setters.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.util.LogUtil;
import com.youku.upsplayer.module.UpsRequestCost;

import java.util.HashMap;
import java.util.Map;

public class PlayTimeTrack {

	private long playStartTime;
	private long playEndTime;
	public long timeOffset;
	// 启播总耗时；播放数据接口(ups)请求及解析耗时；单位ms
	private long totalPlayCost, appTotalCost, upsUrlReqTimes;
	private long videoInfoCost; // ups请求结束到调用start耗时
	private long chinaMobileFreeCost; // 中国移动免流(不用)
	private long uiCost;
	private long m3u8Cost; // 构造m3u8耗时
	private long createPrepareCost; // 创建内核到调用prepare耗时
	private long upsToMainThreadCost;// 请求ups到播放器返回主线程的耗时
	private long parseAdSegCost;// ParseAdSegment耗时
	private long prepareDoneCost;
	private long breakTime;
	private long whileCost;

	private long createDownloadThreadCost;
	private long preparePlayerStartTime;

	private long playRequestTime;
	private long importCost;
	private long activityCreateCost;// ACTIVITY_CREATE时间
	private long parseCost = 0;
	private long closePrepareLogTime;
	private long prepareEndTime;
	private long upsFinishCost;
	private long preAdCost;

	// ups请求结束时间
	private long endReqUpsTime;

	// ups请求开始时间
	private long startReqUpsTime;

	private long videoGettedTime;

	private String prepareTotalTime;

	private long upsPreRequestCost;

	private String openUrlTime;

	private String findDecoderTime;

	private String firstFrameReadTime;

	private String firstFrameRenderTime;

	private boolean enabled = false;

	private long prepareStartTime = 0;

	// 播放内核总时间
	private String coreTotalTime;

	private long prepareTimeMark;

	/**
	 * Optional request cost breakdown; toMap adds its three figures only when this is set.
	 */
	public UpsRequestCost upsModule;

	private Map<String, Long> timestamps = new HashMap<String, Long>();
	private Map<String, Long> durations = new HashMap<String, Long>();

	/**
	 * Clears the milestones and costs so the once-only guards accept new values; totalPlayCost,
	 * appTotalCost, the timing strings and upsModule are not cleared here and keep their last
	 * values until overwritten.
	 */
	public void init() {
		PlayerLog.debug("PlayTimeTrack", "---------- init --------- ");
		LogUtil.log("PlayTimeTrack init");
		playStartTime = 0;
		prepareTimeMark = 0;
		startReqUpsTime = 0;
		endReqUpsTime = 0;
		createDownloadThreadCost = 0;
		closePrepareLogTime = 0;
		parseCost = 0;
		prepareStartTime = 0;
		prepareEndTime = 0;
		videoGettedTime = 0;
		preparePlayerStartTime = 0;
		upsUrlReqTimes = 0;
		videoInfoCost = 0;
		chinaMobileFreeCost = 0;
		uiCost = 0;
		m3u8Cost = 0;
		prepareDoneCost = 0;
		createPrepareCost = 0;
		whileCost = 0;
		parseAdSegCost = 0;
		importCost = 0;
		upsToMainThreadCost = 0;
		breakTime = 0;
		playRequestTime = 0;
		upsPreRequestCost = 0;
		upsFinishCost = 0;
		preAdCost = 0;
		activityCreateCost = 0;
	}

	public void onStartReqUps() {
		PlayerLog
		.debug(
						"PlayTimeTrack",
				"--------------------- onStartReqUps ---------------------");
		// The end is set to the start too, so until onEndReqUps runs the request appears to take 0
		// ms.
		startReqUpsTime = currentTimeMillis();
		endReqUpsTime = currentTimeMillis();
		PlayerLog
				.debug(
						"PlayTimeTrack",
						"startReqUpsTime --------->"
								+ startReqUpsTime
								+ " / endReqUpsTime :"
								+ endReqUpsTime);
		PlayerLog.debug("SysTimeTrace", "onStartReqUps");
	}

	public void onEndReqUps() {
		PlayerLog
		.debug(
						"PlayTimeTrack",
				"--------------------- onEndReqUps ---------------------");
		endReqUpsTime = currentTimeMillis();
		PlayerLog.debug("PlayTimeTrack", "endReqUpsTime ---------> "
				+ endReqUpsTime);
		// Only the first request per session is measured; for example, a start of 1000 and an end
		// of 1350 give 350, and later requests keep that 350.
		if (upsUrlReqTimes == 0) {
			upsUrlReqTimes = endReqUpsTime - startReqUpsTime;
			PlayerLog.debug("PlayTimeTrack", "ups_url_req_times ---------> "
					+ upsUrlReqTimes);
			PlayerLog.debug("SysTimeTrace", "onEndReqUps");
		}
	}

	/**
	 * VideoGetted之前
	 */
	public void onBeforeVideoInfoGetted() {
		PlayerLog
		.debug(
						"PlayTimeTrack",
						"--------------------- onBeforeVideoInfoGetted ---------------------");
		videoGettedTime = currentTimeMillis();
		PlayerLog.debug("PlayTimeTrack", "videoGettedTime ---------> "
				+ videoGettedTime);
		if (videoInfoCost == 0) {
			// Measured from the end of the request; if only onStartReqUps ran, the end equals the
			// start stamp, and if neither ran this subtracts 0 and yields the raw clock reading.
			videoInfoCost = videoGettedTime - endReqUpsTime;
			PlayerLog.debug("PlayTimeTrack", "D_before_videogeted ---------> "
					+ videoInfoCost);
		}
	}

	/**
	 * VideoGetted之后 ui添加
	 */
	public void onVideoInfoGettedDone() {
		PlayerLog
		.debug(
						"PlayTimeTrack",
						"--------------------- onVideoInfoGettedDone ---------------------");
		if (uiCost == 0) {
			// Measured from the stamp taken in onBeforeVideoInfoGetted; that stamp is 0 if it was
			// skipped, which gives the raw clock value.
			uiCost = currentTimeMillis() - videoGettedTime;
			PlayerLog.debug("PlayTimeTrack", "D_ui ---------> " + uiCost);
		}
	}

	/**
	 * prepare之前
	 */
	public void onPreparePlayerStart() {
		PlayerLog
		.debug(
						"PlayTimeTrack",
				"--------------------- onPreparePlayerStart ---------------------");
		// A missing request start is filled in here so later differences are measured from this
		// point rather than from 0; this also moves endReqUpsTime to now.
		if (startReqUpsTime == 0) {
			onStartReqUps();
		}
		preparePlayerStartTime = currentTimeMillis();
		PlayerLog.debug("PlayTimeTrack", "preparePlayerStart ----> "
				+ preparePlayerStartTime);
	}

	/**
	 * prepare之后
	 */
	public void onPreparePlayerDone() {
		PlayerLog
		.debug(
						"PlayTimeTrack",
				"--------------------- onPreparePlayerDone ---------------------");
		// Recomputed on every call, unlike the guarded costs below.
		appTotalCost = currentTimeMillis() - playRequestTime;
		if (prepareDoneCost == 0) {
			// parseCost is subtracted but starts at 0 after init; for example, now at 5000 ms with
			// the request ended at 3000 gives 2000.
			prepareDoneCost = currentTimeMillis() - endReqUpsTime -parseCost;
			PlayerLog.debug("PlayTimeTrack", "D_prepareDone ----> "
					+ prepareDoneCost);
		}
		if (createPrepareCost == 0) {
			// Span from onPreparePlayerStart to now, written once.
			createPrepareCost = currentTimeMillis() - preparePlayerStartTime;
			PlayerLog.debug("PlayTimeTrack", "D_create_prepare ----> "
					+ createPrepareCost);
		}
	}

	public void onPlayRequest() {
		PlayerLog
		.debug(
						"PlayTimeTrack",
				"--------------------- onPlayRequest ---------------------");
		// Anchor for appTotalCost, upsPreRequestCost and totalPlayCost; calling it again moves all
		// three.
		playRequestTime = currentTimeMillis();
		PlayerLog.debug("PlayTimeTrack", "startPlayRequest ----> "
				+ playRequestTime);
		PlayerLog.debug("SysTimeTrace", "onPlayRequest");
	}

	public void onRequestVideo() {// 播放请求到请求ups请求之前的耗时
		PlayerLog
		.debug(
						"PlayTimeTrack",
						"--------------------- onRequestVideo ---------------------");
		// Recomputed on each call, unlike the once-only costs.
		upsPreRequestCost = currentTimeMillis() - playRequestTime;
		PlayerLog.debug("SysTimeTrace", "onRequestVideo");
	}

	public HashMap<String, Double> toMap() {
		// Each cost is widened to double; costs never set stay 0.
		HashMap<String, Double> rt = new HashMap<String, Double>();
		rt.put("ups_url_req_times", (double) upsUrlReqTimes);
		rt.put("D_before_videogeted", (double) videoInfoCost);
		rt.put("D_china_mobile_free", (double) chinaMobileFreeCost);
		rt.put("D_ui", (double) uiCost);
		rt.put("D_makeM3u8", (double) m3u8Cost);
		rt.put("D_prepareDone", (double) prepareDoneCost);
		rt.put("D_create_prepare", (double) createPrepareCost);
		rt.put("D_UPS_Pre_Request", (double) upsPreRequestCost);
		rt.put("D_Ups_parseAd_Seg", (double) parseAdSegCost);
		rt.put("D_ups_toMainThread", (double) upsToMainThreadCost);
		rt.put("D_UPS_PreAd", (double) preAdCost);
		rt.put("D_Activity_Create_time", (double) activityCreateCost);
		if (upsModule != null) {
			rt.put("ckeyCost", (double) upsModule.ckeyCost);
			rt.put("netCost", (double) upsModule.netCost);
			rt.put("jsonParserCost", (double) upsModule.jsonParserCost);
		}
		PlayerLog.debug("PlayTimeTrack", "toMap ----> " + rt.toString());
		return rt;
	}

	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	/**
	 * Monotonic clock in milliseconds since an arbitrary origin; the values are only meaningful as
	 * differences and do not match wall-clock time.
	 */
	private long currentTimeMillis() {
		return System.nanoTime() / 1000000L;
	}

	public void onPlayDone() {
		playEndTime = currentTimeMillis();
		// Overwritten on each call and measured from onPlayRequest.
		totalPlayCost = playEndTime - playRequestTime;
		PlayerLog.debug("PlayTimeTrack", "getPlayTimeContent="
				+ getPlayTimeContent());
	}

	public String getPlayTimeContent() {
		// Builds an indented text summary; timing strings that were never set print as null
		// through string concatenation.
		String play = "启播总耗时:" + totalPlayCost;
		String app = "\n\t\tapp总耗时:" + appTotalCost;
		String ups = "\n\t\t\t\t播放数据接口（ups）请求及解析耗时=" + upsUrlReqTimes;
		String ups_to_open_url = "\n\t\t\t\tups请求结束到调用start耗时="
				+ videoInfoCost;
		String m3u8 = "\n\t\t\t\t构造m3u8耗时=" + m3u8Cost;
		String c_prepare = "\n\t\t\t\t创建内核到调用prepare耗时=" + createPrepareCost;
		String core_total = "\n\t\t播放内核总耗时:"+coreTotalTime;
		String on_prepare = "\n\t\t\t\tonprepare总时间="+prepareTotalTime;
		String op_url = "\n\t\t\t\t打开url建联探测流分片头耗时="+openUrlTime;

		String p_to_readFrame = "\n\t\t\t\t查找流找到解码器获取参数耗时="+findDecoderTime;
		String readFirstFrame = "\n\t\t\t\t读第一帧数据耗时="+firstFrameReadTime;
		String renderFarame = "\n\t\t\t\t渲染第一帧耗时="+firstFrameRenderTime;
		return play + app + ups + ups_to_open_url + m3u8 + c_prepare + core_total + on_prepare+  op_url+
				p_to_readFrame + readFirstFrame + renderFarame;
	}

	public void setOpenUrlTime(String openUrlTime) {
		this.openUrlTime = openUrlTime;
	}

	public void setFindDecoderTime(String findDecoderTime) {
		this.findDecoderTime = findDecoderTime;
	}

	public void setFirstFrameReadTime(String firstFrameReadTime) {
		this.firstFrameReadTime = firstFrameReadTime;
	}

	public void setFirstFrameRenderTime(String firstFrameRenderTime) {
		this.firstFrameRenderTime = firstFrameRenderTime;
	}

	public void setPrepareTotalTime(String prepareTotalTime) {
		this.prepareTotalTime = prepareTotalTime;
	}

	public void setCoreTotalTime(String coreTotalTime) {
		this.coreTotalTime = coreTotalTime;
	}

}
