/*
 * Attaches statistics to one player. The constructor starts a dedicated HandlerThread and
 * registers a PlayerTrackListener as the player's event and status listener. That listener queues
 * its work through post(), so session updates run in order on that thread. The current
 * PlaySession, the started and trackingEnabled flags and the optional HeartbeatTracker are kept
 * here, where the listener reads and writes them. trackQuit and trackVideoSwitch choose an exit
 * code from the session's completion, ad and switching state, then either finish the session or
 * restart it.
 */
package com.youku.playerservice.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.youku.logging.core.ConfigProxy;
import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.PlayerEventAdapter;
import com.youku.playerservice.data.StreamSelector;

public class PlayerTrack {
	
	final HandlerThread thread = new HandlerThread("PlayerTrack-Thread");
	private final Handler handler;
	final void post(Runnable run) {
		handler.post(run);
	}
	
	NativeConfig player;
	Context context;
	
	PlaySession session;
	
	boolean started;
	PlayerEventAdapter listener = new PlayerTrackListener(this);
	
	boolean trackingEnabled;
	
	HeartbeatTracker heartbeat;
	
	// 判断是否可忽略的错误
	final boolean isIgnoredError(int info, int subCode) {
		
        // Only the five listed info codes can be ignored, and only with a matching subCode. Info
        // 1006 with subCode 30500, 11012 or 14000 is ignored. Info 1006 with 29999 or 11018 is
        // not, and neither is 1005 with any subCode.
        if (info == 1006 ||
        	info == 1010 ||    
        	info == 2004 ||
        	info == 1023 ||
        	info == 1111) {

        	if ((subCode >= 30000 && subCode < 40000) ||
        		(subCode >= 11010 && subCode <= 11017) ||
        		subCode == 14000) {
        		return true;
        	}
        	return false;
        }
        return false;
	}

	
	private Activity activity;

	public PlayerTrack(Activity activity, NativeConfig player) {
		// Started first because getLooper() returns null for a thread that is not alive.
		thread.start();
		handler = new Handler(thread.getLooper());
	
		this.player = player;
		this.activity = activity;
		this.context = activity.getApplicationContext();

		this.player.setEventListener(listener);
		this.player.addStatusListener(listener);
		
		// Heartbeat tracking is on unless the config value differs from "true". When it is off,
		// heartbeat stays null and both notify methods do nothing.
		if(ConfigProxy.getProxy().getConfig("player_common_config", "enable_heartbeat", "true").equals("true"))
		heartbeat = new HeartbeatTracker(player);
		
	}
	
	final void notifyHeartbeat(int type) {
		if (heartbeat != null) {
			heartbeat.onHeartbeat(type);
		}
	}
	
	final void notifyHeartbeatData(Object data) {
		if (heartbeat != null) {
			heartbeat.setHeartbeatData(data);
		}
	}
	
	
	// 播放器退出时上报
	public void trackQuit(boolean isFromFullToSmall, int currentState, int releaseState, MediaSource request, StreamSelector stream) {
		if (this.session == null) {
			return;
		}
		
		// quitType is written into the request extras before any report, so whichever report
		// follows carries it.
		String quitType = (isFromFullToSmall)?"返回":"切集";
		request.getExtras().putString("quitType", quitType);
		
		// A state of 0 or 1 is treated as a finished playback.
		boolean isPlayComplete = (currentState == 0 || currentState == 1) ? true : false;
		// The load timer is stopped before any branch reports.
		this.session.reporter.stopLoadTimer();
		
		// Branches are checked in order, so a completed playback reports -998 even when an ad is
		// playing or a switch is pending. finishPlay gets anchor 0 for completion and 1 for the ad
		// and plain-quit cases.
		if (isPlayComplete) {
			this.session.reporter.onError(activity, "-998", request, stream, null);
			this.session.finishPlay(0, stream);
		} else if (this.session.finishTracker.isAdPlaying()) {
			this.session.reporter.onError(activity, "-995", request, stream, null);
			this.session.finishPlay(1, stream);
		} else if (!this.session.isSwitching) {
			this.session.reporter.onError(activity, "-997", request, stream, null);
			this.session.finishPlay(1, stream);
		} else {
			// In the switching case, releaseState selects the code: 2 gives -994, 1 gives -993, and
			// anything else gives -991. The session is restarted instead of finished.
			String errorCode = "-991";
			if (releaseState == 2) {
				errorCode = "-994";
			} else if (releaseState == 1) {
				errorCode = "-993";
			}
			
			this.session.reporter.onError(activity, errorCode, request, stream, null);
			this.session.restartSession(stream);
		}
	}
	
	// 切换视频时上报
	final void trackVideoSwitch(PlaySession session, StreamSelector stream) {
		
		
		PlayerLog.debug("NewPlayerTrack","trackVideoSwitch ");
		
		if (session != null) {
			
			// Unlike trackQuit, quitType here is always "切集" and there is no completion state or
			// releaseState to check. The reports pass the stream's settings as the request.
			session.getRequest().getExtras().putString("quitType", "切集");

			// Without a stream the quit counts as complete: -998 is reported with the session's
			// own request, and the session finishes with anchor 0.
			if (stream == null) {
				session.reporter.onError(activity, "-998", session.getRequest(), null, null);
				session.finishPlay(0, stream);
				return;
			}	
			
			if (session.finishTracker.isAdPlaying()) {

				session.reporter.onError(activity, "-995", stream.getSettings(), stream, null);
				session.finishPlay(1, stream);
			} else if (!session.isSwitching) {
				session.reporter.onError(activity, "-997", stream.getSettings(), stream, null);
				session.finishPlay(1, stream);
			} else {
				session.reporter.onError(activity, "-991", stream.getSettings(), stream, null);
				session.restartSession(stream);
			}
		}
	}

	public Activity getActivity() {
		return activity;
	}
	public NativeConfig getPlayer() {
		return player;
	}

}
