/*
 * Holds the statistics state for one playback and routes player events to its trackers. The
 * constructor builds an ImpairmentTracker, a PlayErrorReporter, a VvTrackStatistics, a
 * SwitchTracker and an AdPlayErrorTracker, each given this session, and derives a session id.
 * start() begins load timing, and reportError and reportVideoSwitch turn player errors and stream
 * switches into reports. finishPlay and restartSession move the session between running and
 * finished, and isFinished gates both: finishPlay reports once until restartSession clears it, and
 * reportError drops errors after finishing. isSwitching is set by onSwitch, and PlayerTrack reads
 * it to decide whether a quit restarts or finishes the session.
 */
package com.youku.playerservice.statistics;

import android.content.Context;

import com.taobao.orange.util.MD5Util;
import com.ut.device.UTDevice;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.statistics.track.SwitchTracker;
import com.youku.playerservice.util.PlayerUtils;

public class PlaySession  {
	public final String videoType = "回看或预约";
	private String sessionId;
	private Context context;
	private final NativeConfig player;
	private MediaSource request;
	
	public boolean isReady;
	public boolean isFinished;
	public boolean isSwitching = false;
	public double progress;
	
	public final ImpairmentTracker statisticsData;
	public final PlayErrorReporter reporter;
	public final VvTrackStatistics playTracker;
	
	public final SwitchTracker switchTracker;
	public final AdPlayErrorTracker finishTracker;
	
	/**
	 * Starts at -1 so that the first nextSwitchIndex() returns 0, the second returns 1, and so on.
	 */
	private int  switchCount = -1;
	
	public PlaySession(Context context, MediaSource request, NativeConfig player, PlayerTrack tracker) {
		this.context = context;
		this.player = player;
		this.request = request;
		
		this.statisticsData = new ImpairmentTracker(this);
		this.reporter = new PlayErrorReporter(this);
		this.playTracker = new VvTrackStatistics(tracker, this);
		this.switchTracker = new SwitchTracker(this);
		this.finishTracker = new AdPlayErrorTracker(tracker, this);
		// The id is the MD5 of the millisecond time, the request's session key and the device
		// utdid joined as strings, so two sessions for the same video on the same device differ by
		// their start time.
		long time = System.currentTimeMillis();
		String vid = request.getSessionKey();
		String utdid = UTDevice.getUtdid(context);
		sessionId = MD5Util.md5(String.valueOf(time) + vid + utdid);
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public NativeConfig getPlayer() {
		return player;
	}
	
	public Context getContext() {
		return context;
	}
	
	public MediaSource getRequest() {
		return request;
	}
	
	public void start() {
		PlayerUtils.deviceInfo = PlayerUtils.getDeviceInfo(context);
		this.playTracker.startLoading();
	}	
	
	
	// 切换片源时更新加载时长并标记为切换中
	public void onSwitch(StreamSelector selector) {
		this.playTracker.updateLoadDuration(selector);
		this.isSwitching = true;
	}
	
	// 上报错误信息
	public void reportError(int framework_err, int impl_err, MediaSource request, StreamSelector stream) {
		
		// Errors without a stream, or errors that arrive after the session has finished, are
		// dropped.
		if (stream == null || isFinished) {
			return;
		}
		
		// The outer test reads the network type of the player's current selector, while the inner
		// test reads the stream argument. Traced cases: 1009 is outside the outer list, so it
		// reaches the inner test and reports -106. 1005 skips to the else and reports -996 when
		// the player is not local, but reports -106 when it is. 1 reports -996. A code such as 5
		// matches nothing, and nothing is reported.
		if ((framework_err != 1006 && framework_err != 1005 && framework_err != 2004 && framework_err != 1111 && framework_err != 1008 && framework_err != 1010 && framework_err != 1023 && framework_err != 3001 && framework_err != 3002) || "local".equals(player.getStreamSelector().getNetworkType())) {
			if ((("local").equals(stream.getNetworkType()) && framework_err == 1006) 
					|| framework_err == 2004 || framework_err == 1005 || framework_err == 1009 || framework_err == 3001 || framework_err == 3002) {
			    this.reporter.onError(context, "-106", request, stream, new ErrorCase(null, impl_err, false));
		    } else if (framework_err == 1) {
				this.reporter.onError(context, "-996", request, stream, new ErrorCase(null, impl_err, false));
			}
		} else {
			this.reporter.onError(context, "-996", request, stream, new ErrorCase(null, impl_err, false));
		}
		
		return;
	}
	
	// 上报视频切换
	public void reportVideoSwitch(boolean isSmooth, MediaSource request, StreamSelector stream) {
		// Each call takes the next switch index, so reports are numbered 0, 1, 2 in call order.
		// Video id, CDN, quality and selector are read from the player at call time.
		switchTracker.setVideoId(player.getVideoId()).setCdn(player.getCdn()).setQuality(player.getQuality()).setSwitchIndex(nextSwitchIndex());
		switchTracker.reportSwitch(player.getStreamSelector(), isSmooth, player.getStreamSelector().isPayRequired());
	}
	
	// 更新播放信息
	public void updatePlayInfo() {
		StreamSelector stream = player.getStreamSelector();
		this.playTracker.onPause(stream);
	}
	
	// 是否是VIP
	public boolean isVip() {
		// A missing attribute set counts as non-VIP. Otherwise the isVip attribute must equal "1",
		// ignoring case.
		if (player.getUserInfo().getAttributes() == null) {
			return false;
		}
		return "1".equalsIgnoreCase((String) player.getUserInfo().getAttributes().getAttribute("isVip"));
	}

	// 用户ID
	public String getUserId() {
		if (player.getUserInfo().getAttributes() == null) {
			return ""; 
		}
		return (String) player.getUserInfo().getAttributes().getAttribute("userId");
	}
	
	public String getShiftCdn(MediaSource request) {
		// Defaults to "0"; PlayerTrackListener.onCdnSwitch stores "1" under this key.
		return request.getExtras().getString("shiftCDN", "0");
	}
	
	public String getCdnFlag(MediaSource request) {
		return request.getExtras().getString("isCDN", "cdn");
	}
	
	public int nextSwitchIndex() {
		return ++switchCount;
	}

	public void finishPlay(int anchor, StreamSelector info) {
		// Because of this guard, repeated finish calls, such as a completion followed by a quit,
		// report only once until restartSession clears the flag.
		if (isFinished) {
			return;
		}
		
		playTracker.reportBegin(context, anchor, info);
		finishTracker.onVVBegin();
		
		this.isFinished = true;
	}
	
	public void restartSession(StreamSelector info) {
		// Only a finished session is restarted. An unfinished session, a null info, or an info
		// without settings leaves the state unchanged.
		if (isFinished) {
			if(info == null) {
				return;
			}
			if (info.getSettings() == null) {
				return;
			}
			
			updatePlayInfo();
			playTracker.reportEnd(context, info);
			// Clearing both flags lets the next finishPlay report again, and makes the next quit
			// finish rather than restart unless onSwitch runs again.
			isSwitching = false;
			isFinished = false;
		}
	}
	
}
