/*
 * Turns numeric messages posted to an Android Handler into callbacks on the listener fields of an
 * AliMediaPlayer, running them on the thread of whatever Looper the constructor receives. Two
 * player references are held: mp is only checked by a liveness guard that drops messages, while
 * player supplies every listener, the prepared flag and the static start times used for
 * elapsed-time reports. Each case keys on msg.what, usually logs, null-checks one listener and
 * forwards some of arg1, arg2 and obj, often passing null where a player argument is expected.
 * Codes 1, 1011 and 1017 share player.mPreparedFlag, so only the first of them to arrive while it
 * is false calls onPrepared. Codes not listed fall to the default branch and are logged as errors.
 */
package com.youku.uplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youku.logging.core.PlayerLog;
import com.youku.logging.core.TraceLog;

/**
 * Package-private Handler that dispatches player events by msg.what; it keeps no state of its own
 * beyond the two player references.
 */
class EventHandler extends Handler {
	/**
	 * Source of every listener, the prepared flag and setPreparedFlag; never reassigned after
	 * construction.
	 */
	final AliMediaPlayer player;
	/**
	 * Read only by the guard at the top of handleMessage; while it is null, every message is
	 * discarded.
	 */
	AliMediaPlayer mp = null;

	/**
	 * The looper decides which thread handleMessage, and so every listener callback, runs on.
	 */
	public EventHandler(AliMediaPlayer player, AliMediaPlayer mp, Looper looper) {
		super(looper);
		this.player = player;
		this.mp = mp;
	}

	@Override
	public void handleMessage(Message msg) {
		// Checked before the switch, so when mp is null or its mNativeContext is 0, every code,
		// errors included, is dropped after a single debug line.
		if (mp == null || mp.mNativeContext == 0) {
			PlayerLog.debug(AliMediaPlayer.TAG,
					"mediaplayer went away with unhandled events");
			return;
		}
		switch (msg.what) {
		// Does nothing; break leaves the switch and reaches the end of the method, the same
		// outcome as return.
		case 0: {
			break;
		}
		case 1: {
			// The flag is set only when a prepared listener exists, so with no listener it stays
			// false and a later 1011 or 1017 can still set it.
			if (player.mPreparedListener != null && !player.mPreparedFlag) {
				player.setPreparedFlag(true);
				player.mPreparedListener.onPrepared(null);
			}
			return;
		}

		case 3:
			PlayerLog.debug(AliMediaPlayer.TAG, "MEDIA_BUFFERING_UPDATE: "
					+ msg.arg1);
			if (player.mBufferingUpdateListener != null)
				player.mBufferingUpdateListener.onBufferingUpdate(null, msg.arg1);
			return;

		case 4: {
			if (player.mInfoListener != null) {
				// The last onInfo argument is the milliseconds since
				// D_Native_MainThread_RealVideo_StartTime, e.g. a start of 1000 and a clock of
				// 1500 give 500. Seek completion is reported after the info call.
				player.mInfoListener.onInfo(4,
						msg.arg1, msg.arg2, msg.obj, (System.currentTimeMillis()
								- AliMediaPlayer.D_Native_MainThread_RealVideo_StartTime));
			}

			if (player.mSeekCompleteListener != null) {
				player.mSeekCompleteListener.onSeekComplete(null);
			}
			return;

		}

		case 5:
			if (player.mVideoSizeChangedListener != null)
				player.mVideoSizeChangedListener.onVideoSizeChanged(null, msg.arg1,
						msg.arg2);
			return;

		case 951:
			PlayerLog.debug(AliMediaPlayer.TAG, "MEDIA_INFO_DISPLAY_SUBTITLE is received.");
			if (player.mOnSubtitleListener != null) {
				player.mOnSubtitleListener.onSubtitleUpdate((AssSubtitle) msg.obj);
			}
			return;

		case 100: {
			PlayerLog.debug(LogTag.TAG_PLAYER,
					"MEDIA_ERROR Error: (arg1 = " + msg.arg1 + ", arg2 = "
							+ msg.arg2 + ")");
			// Counts as unhandled when no error listener is set or when it returns false; both
			// cases end in the error log below.
			boolean error_was_handled = false;
			if (player.mErrorListener != null) {
				error_was_handled = player.mErrorListener.onError(null, msg.arg1, msg.arg2);
			}
			if (!error_was_handled) {
				PlayerLog.error(AliMediaPlayer.TAG,
						"error MsgID.MEDIA_ERROR 错误为处理  what:" + msg.what + " msg.arg1:" + msg.arg1 + " msg.arg2:" + msg.arg2);
			}
			return;
		}

		case 1003:
			PlayerLog.debug(LogTag.TAG_PLAYER,
					"Loading: (arg1 = " + msg.arg1 + ", arg2 = " + msg.arg2
							+ ", what= + " + msg.what + ") / obj:" + msg.obj);
			// The network error listener receives onStartLoading(obj) first, whatever arg1 is.
			if (player.mOnNetworkErrorListener != null) {
				player.mOnNetworkErrorListener.onStartLoading(msg.obj);
			}
			// arg1 == 1 routes the start to the NoTrack loading listener only; any other value
			// goes to the tracked one.
			if (msg.arg1 == 1) {
				if (player.mOnLodingStatusListenerNoTrack != null) {
					player.mOnLodingStatusListenerNoTrack.onStartLoading();
				}
				return;
			}
			if (player.mOnLodingStatusListener != null) {
				player.mOnLodingStatusListener.onStartLoading();
			}
			return;

		case 1004:
			// Mirrors 1003 without the network error listener; the NoTrack listener's onEndLoading
			// gets no argument, while the tracked one receives obj.
			if (msg.arg1 == 1) {
				if (player.mOnLodingStatusListenerNoTrack != null) {
					player.mOnLodingStatusListenerNoTrack.onEndLoading();
				}
				return;
			}
			if (player.mOnLodingStatusListener != null) {
				player.mOnLodingStatusListener.onEndLoading(msg.obj);
			}
			return;

		case 2301:
			PlayerLog.debug(AliMediaPlayer.TAG, "MEDIA_INFO_BUFFER_PERCENT is received "
					+ msg.arg1);
			if (player.mOnBufferPercentUpdateListener != null) {
				player.mOnBufferPercentUpdateListener.onPercentUpdate(msg.arg1);
			}
			return;

		case 2300:
			PlayerLog.debug(AliMediaPlayer.TAG, "MEDIA_INFO_NETWORK_SPEED is received "
					+ msg.arg1);
			// This listener also handles 60001 and 60002 through other methods; 2006 goes to the
			// separate mOnNetworkSpeedListener.
			if (player.mOnNetworkSpeedPerMinute != null) {
				player.mOnNetworkSpeedPerMinute.onSpeedUpdate(msg.arg1);
			}
			return;

		case 2302:
			PlayerLog.debug(AliMediaPlayer.TAG, ">>MEDIA_INFO_CPU_USAGE is received");
			if (player.mOnCpuUsageListener != null) {
				player.mOnCpuUsageListener.onCpuUsage(msg.arg1);
			}
			return;

		case 60001:
			// heartbeat collection
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL is received " + msg.arg1);
			if (player.mOnNetworkSpeedPerMinute != null) {
				player.mOnNetworkSpeedPerMinute.onNetWorkIncome(msg.arg1);
			}
			return;

		case 60002:

			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS is received " + msg.obj);
			if (player.mOnNetworkSpeedPerMinute != null) {
				player.mOnNetworkSpeedPerMinute.onNetWorkSpeed(msg.obj);
			}
			return;

		case 1011:

			// Unlike case 1, the flag is set even when no prepared listener is registered, so a
			// later code 1 or 1017 will not report preparation again.
			if (!player.mPreparedFlag) {
				player.setPreparedFlag(true);
				if (player.mPreparedListener != null) {
					player.mPreparedListener.onPrepared(null);
				}
				PlayerLog.debug(AliMediaPlayer.TAG,
						">>MEDIA_INFO_PREPARED send by top layer");
			}

			PlayerLog.debug(AliMediaPlayer.TAG, ">>MEDIA_INFO_PREPARED event received");
			if (player.mInfoListener != null) {
				if (msg.obj != null)
					PlayerLog.debug(AliMediaPlayer.TAG, ">>msg.obj:" + msg.obj.toString());
				PlayerLog.debug(AliMediaPlayer.TAG, "D_Native_MainThread_PreAd_StartTime:"
						+ AliMediaPlayer.D_Native_MainThread_PreAd_StartTime);
				PlayerLog.debug(AliMediaPlayer.TAG, "System.currentTimeMillis():"
						+ System.currentTimeMillis());
				PlayerLog.debug(
						AliMediaPlayer.TAG,
						"Native_MainThread:"
								+ (System.currentTimeMillis() - AliMediaPlayer.D_Native_MainThread_PreAd_StartTime));
				// Elapsed time here is measured from D_Native_MainThread_PreAd_StartTime. The try
				// block means an exception from the info listener is logged and the ad-start
				// callback below still runs.
				try {
				player.mInfoListener.onInfo(
						8001,
						msg.arg1, msg.arg2, msg.obj,
						(System.currentTimeMillis() - AliMediaPlayer.D_Native_MainThread_PreAd_StartTime));
				}catch(Exception e){
					PlayerLog.error(AliMediaPlayer.TAG, Log.getStackTraceString(e));
				}
			}
			TraceLog.trace("YKPlayer.PlayFlow.Track", "MEDIA_INFO_PRE_AD_START  Received");
			// Ad start receives arg1 unchanged; 1012 through 1016 likewise pass arg1 to the
			// matching start or end callback.
			if (player.mOnADPlayListener != null) {
				player.mOnADPlayListener.onStartPlayAD(msg.arg1);
			}
			return;

		case 1012:

			PlayerLog.debug(AliMediaPlayer.TAG, ">>MEDIA_INFO_PRE_AD_END is received");
			if (player.mOnADPlayListener != null) {
				player.mOnADPlayListener.onEndPlayAD(msg.arg1);
			}
			return;
		case 1013:
			if (player.mOnMidADPlayListener != null) {
				player.mOnMidADPlayListener.onStartPlayMidAD(msg.arg1);
			}
			return;
		case 1014:
			if (player.mOnMidADPlayListener != null) {
				player.mOnMidADPlayListener.onEndPlayMidAD(msg.arg1);
			}
			return;
		case 1015:
			if (player.mOnPostADPlayListener != null) {
				player.mOnPostADPlayListener.onStartPlayPostAD(msg.arg1);
			}
			return;
		case 1016:
			if (player.mOnPostADPlayListener != null) {
				player.mOnPostADPlayListener.onEndPlayPostAD(msg.arg1);
			}
			return;
		case 1040:
			// Exceptions from the ad count listener are caught and printed, so they do not leave
			// handleMessage.
			try {
				if (player.mOnADCountListener != null) {
					player.mOnADCountListener.onCountUpdate(msg.arg1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		case 1017:

			// Same once-only preparation step as 1011, so whichever of 1011 and 1017 comes first
			// reports preparation.
			if (!player.mPreparedFlag) {
				player.setPreparedFlag(true);
				if (player.mPreparedListener != null) {
					player.mPreparedListener.onPrepared(null);
				}
				PlayerLog.debug(AliMediaPlayer.TAG,
						">>MEDIA_INFO_VIDEO_START send by top layer");
			}

			PlayerLog.debug(AliMediaPlayer.TAG, ">>MEDIA_INFO_VIDEO_START is received");
			if (player.mOnIsInitialListener != null) {
				player.mOnIsInitialListener.onIsInitial(msg.arg1);
			}
			if (player.mInfoListener != null) {
				PlayerLog.debug(AliMediaPlayer.TAG,
						"D_Native_MainThread_RealVideo_StartTime:"
								+ AliMediaPlayer.D_Native_MainThread_RealVideo_StartTime);
				PlayerLog.debug(AliMediaPlayer.TAG, "System.currentTimeMillis():"
						+ System.currentTimeMillis());
				PlayerLog.debug(
						AliMediaPlayer.TAG,
						"Native_MainThread:"
								+ (System.currentTimeMillis() - AliMediaPlayer.D_Native_MainThread_RealVideo_StartTime));
				// Not wrapped in try, unlike 8001: an exception here propagates out of
				// handleMessage and onRealVideoStart below is not called.
				player.mInfoListener.onInfo(8002,
						msg.arg1, msg.arg2, msg.obj, (System.currentTimeMillis()
								- AliMediaPlayer.D_Native_MainThread_RealVideo_StartTime));
			}
			TraceLog.trace("YKPlayer.PlayFlow.Track", "MEDIA_INFO_VIDEO_START  Received");
			if (player.mOnRealVideoStartListener != null) {
				player.mOnRealVideoStartListener.onRealVideoStart();
			}
			return;

		case 1018:
			PlayerLog.debug(AliMediaPlayer.TAG, "MEDIA_INFO_VIDEO_END is received");
			if (player.mOnRealVideoCompletionListener != null) {
				player.mOnRealVideoCompletionListener.onRealVideoCompletion();
			}
			return;

		case 1019:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_VIDEO_ALL_END is received");
			// The completion callback is driven by 1019; 1018 reports only the end of the real
			// video through a separate listener.
			if (player.mCompletionListener != null) {
				player.mCompletionListener.onCompletion(null);
			}
			return;
		case 1020:
			if (player.mOnMidADPlayListener != null) {
				player.mOnMidADPlayListener.onLoadingMidADStart();
			}
			return;
		case 1021:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_SWITCH_FINISH is received");
			if (player.mOnQualityChangeListener != null) {
				player.mOnQualityChangeListener.onQualityChangeSuccess();
			}
			return;
		case 1022:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_SWITCH_FAILED is received");
			if (player.mOnQualityChangeListener != null) {
				player.mOnQualityChangeListener.onQualitySmoothChangeFail();
			}
			return;

		case 1024:
			PlayerLog.debug(AliMediaPlayer.TAG,
					">>MEDIA_INFO_VIDEO_SECOND_FRAME is received");
			if (player.mInfoListener != null) {
				// Forwards fixed values (0, 0, null, -1) instead of the message's own fields.
				player.mInfoListener.onInfo(1024,
						0, 0, null, -1);
			}
			return;

		case 1032:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_BUFFERSTATE_UPDATE is received:" + msg.arg1);
			if (player.mInfoListener != null) {
				// Cases 1032, 2110, 1102, 1103 and 50004 pass the message through unchanged, with
				// msg.what as the info code and 0 as the last argument.
				player.mInfoListener.onInfo(msg.what, msg.arg1, msg.arg2, msg.obj, 0);
			}
			return;
		case 1050:
			PlayerLog.debug(AliMediaPlayer.TAG,
					">>MEDIA_INFO_DROP_VIDEO_FRAMES is received");
			if (player.mOnDropVideoFramesListener != null) {
				player.mOnDropVideoFramesListener.onDropVideoFrames(msg.arg1);
			}
			return;
		case 2110:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_HTTP_REDIRECT_TYPE is received:" + msg.arg1);
			if (player.mInfoListener != null) {
				player.mInfoListener.onInfo(msg.what, msg.arg1, msg.arg2, msg.obj, 0);
			}
			return;
		case 1102:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_RENDER_FIRST_FRAME_DELAY is received:" + msg.arg1);
			if (player.mInfoListener != null) {
				player.mInfoListener.onInfo(msg.what, msg.arg1, msg.arg2, msg.obj, 0);
			}
			return;

		case 1103:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_REAL_CONNECT_TO_FIRST_FRAME_DELAY is received:"
							+ msg.arg1);
			if (player.mInfoListener != null) {
				player.mInfoListener.onInfo(msg.what, msg.arg1, msg.arg2, msg.obj, 0);
			}
			return;
		case 2000:
			// Exceptions from the position listener are caught; only a fixed trace line is
			// written, not the exception itself.
			try {
				if (player.mOnCurrentPositionUpdateListener != null) {
					player.mOnCurrentPositionUpdateListener.onCurrentPositionUpdate(
							msg.arg1, msg.arg2);
				}
			} catch (Exception e) {
				TraceLog.trace(AliMediaPlayer.TAG,
						"MEDIA_INFO_CURRENT_POSITION_UPDATE exception:");
			}
			return;

		case 2006:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_NETWORK_SPEED_UPDATE is received" + msg.arg1);
			if (player.mOnNetworkSpeedListener != null) {
				player.mOnNetworkSpeedListener.onSpeedUpdate(msg.arg1);
			}
			return;
		// These eight codes share one path: the network error listener gets what, arg1, arg2 and
		// obj, then the generic error listener is given what and arg1 as its two ints, e.g. what
		// 2004 with arg1 7 yields onError(null, 2004, 7), unlike case 100, which passes arg1 and
		// arg2.
		case 1006:
		case 1010:
		case 1023:
		case 1110:
		case 1111:
		case 2004:
		case 2005:
		case 2205: {
			PlayerLog.debug(LogTag.TAG_PLAYER,
					"Error: (arg1 = " + msg.arg1 + ", arg2 = " + msg.arg2
							+ ", what= + " + msg.what + ")");
			if (player.mOnNetworkErrorListener != null) {
				// Logging happens only when a network error listener is present.
				TraceLog.trace("AliPlayer.obj ---> " + msg.obj);
				PlayerLog.debug(LogTag.TAG_PLAYER,
						player.mOnNetworkErrorListener.toString());
				player.mOnNetworkErrorListener.onError(null, msg.what, msg.arg1,
						msg.arg2, msg.obj);
			}
			boolean error_was_handled = false;
			if (player.mErrorListener != null) {
				error_was_handled = player.mErrorListener.onError(null, msg.what, msg.arg1);
			}
			if (!error_was_handled) {
				PlayerLog.error(AliMediaPlayer.TAG,
						"error MsgID.MEDIA_ERROR 错误为处理  what:" + msg.what + " msg.arg1:" + msg.arg1 + " msg.arg2:" + msg.arg2);
			}
			return;
		}

		case 2008:
			// Exceptions from the index listener are caught and printed, so they do not leave
			// handleMessage.
			try {
				if (player.mOnVideoIndexUpdateListener != null) {
					player.mOnVideoIndexUpdateListener.onVideoIndexUpdate(msg.arg1,
							msg.arg2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		case 2009:
			PlayerLog.debug(
					AliMediaPlayer.TAG,
					"MEDIA_INFO_INDEX_AND_REAL_IP is received:" + msg.arg1 + " "
							+ msg.arg2);
			if (player.mOnVideoRealIpUpdateListener != null) {
				player.mOnVideoRealIpUpdateListener.onVideoRealIpUpdate(msg.arg1,
						msg.arg2);
			}
			return;
		case 2010:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_SLICE_BEGIN is received:" + msg.arg1);
			if (player.mOnSliceUpdateListener != null) {
				player.mOnSliceUpdateListener.onVideoSliceStart(msg.arg1, msg.arg2);
			}
			return;
		case 2011:
			// Logs the same text as 2010, but calls the slice-end callback.
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_SLICE_BEGIN is received:" + msg.arg1);
			if (player.mOnSliceUpdateListener != null) {
				player.mOnSliceUpdateListener.onVideoSliceEnd(msg.arg1, msg.arg2);
			}
			return;
		case 1101:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_HTTP_VIDEO_302_DELAY is received " + msg.arg1);
			if (player.mOnHttp302DelayListener != null) {
				player.mOnHttp302DelayListener.onVideo302Delay(msg.arg1);
			}
			return;
		case 1100:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_HTTP_AD_302_DELAY is received " + msg.arg1);
			if (player.mOnHttp302DelayListener != null) {
				player.mOnHttp302DelayListener.onAd302Delay(msg.arg1);
			}
			return;
		case 1098:
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_AD_CONNECT_DELAY is received");
			if (player.mOnConnectDelayListener != null) {
				player.mOnConnectDelayListener.onAdConnectDelay(msg.arg1);
			}
			return;

		case 1099:
			// Logs the same text as 1098, but calls the video connect delay callback.
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_AD_CONNECT_DELAY is received");
			if (player.mOnConnectDelayListener != null) {
				player.mOnConnectDelayListener.onVideoConnectDelay(msg.arg1);
			}
			return;

		case 503:
			// Codes 503 and 1043 both lead to the same quality-change notification.
			PlayerLog.debug(AliMediaPlayer.TAG,
					">>ERROR_NETWORK_CHECK_10 is received");
			if (player.mOnTimeoutListener != null) {
				player.mOnTimeoutListener.onNotifyChangeVideoQuality();
			}
			return;

		case 1043:
			PlayerLog.debug(AliMediaPlayer.TAG,
					">>MEDIA_INFO_NETWORK_LOW is received");
			if (player.mOnTimeoutListener != null) {
				player.mOnTimeoutListener.onNotifyChangeVideoQuality();
			}
			return;

		case 2500:
			// Exceptions from the CDN switch listener are caught and printed, so they do not leave
			// handleMessage.
			try {
				if (player.mOnCdnSwitchListener != null) {
					player.mOnCdnSwitchListener.onCdnSwitch();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;

		case 2400:
			// Exceptions from the current index listener are caught and printed, so they do not
			// leave handleMessage.
			try {
				if (player.mOnVideoCurrentIndexUpdateListener != null) {
					player.mOnVideoCurrentIndexUpdateListener
							.onVideoCurrentIndexUpdate(msg.arg1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		case 2012: {
			// Both the log line and the callback are skipped when no info listener is set; obj is
			// forwarded with zero ints and -1 as the time.
			if (player.mInfoListener != null) {
				PlayerLog.debug(AliMediaPlayer.TAG,
						"MEDIA_INFO_SEI_INFO msg=" + msg.obj);
				player.mInfoListener.onInfo(2012, 0, 0,
						msg.obj, -1);
			}
			return;
		}
		case 3003:
			// Codes 3003 to 3007 all go to the screenshot listener; only 3004 and 3005 use arg1,
			// and only 3007 uses obj.
			if (player.mOnScreenShotFinishListener != null) {
				player.mOnScreenShotFinishListener.onScreenShotFinished();
			}
			return;
		case 3004:
			if (player.mOnScreenShotFinishListener != null) {
				player.mOnScreenShotFinishListener.onScreenShotProgress(msg.arg1);
			}
			return;
		case 3005:
			if (player.mOnScreenShotFinishListener != null) {
				player.mOnScreenShotFinishListener.onScreenShotError(msg.arg1);
			}
			return;
		case 3006:
			if (player.mOnScreenShotFinishListener != null) {
				player.mOnScreenShotFinishListener.onPreviewEnd();
			}
			return;
		case 3007:
			if (player.mOnScreenShotFinishListener != null) {
				player.mOnScreenShotFinishListener.onPreviewChange(msg.obj);
			}
			return;
		case 3200:
			PlayerLog.debug(AliMediaPlayer.TAG,
					">>MEDIA_INFO_LOOP_PLAY is received");
			if (player.mInfoListener != null) {
				// Forwards fixed values (0, 0, null, -1), like 1024.
				player.mInfoListener.onInfo(3200, 0,
						0, null, -1);
			}
			return;
		case 308: {
			if (player.mOnNativeShotDownListener != null) {
				player.mOnNativeShotDownListener.OnNativeShotDown();
			}
			// break instead of return leaves the switch; nothing follows it, so the effect is the
			// same.
			break;
		}
		case 30000: {
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_HW_DECODE_ERROR is received");
			if (player.mOnHwDecodeErrorListener != null) {
				player.mOnHwDecodeErrorListener.OnHwDecodeError();
			}
			return;
		}
		case 30001: {
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_HW_PLAYER_ERROR is received");
			if (player.mOnHwDecodeErrorListener != null) {
				player.mOnHwDecodeErrorListener.onHwPlayError();
			}
			return;
		}
		case 50003: {
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MSGCODE_NETCACHE_PRELOAD: enenthandler");
			if (player.mOnPreLoadPlayListener != null) {
				PlayerLog.debug(AliMediaPlayer.TAG, "mOnPreLoadPlayListener");
				// Passes an empty string literal, not data from the message.
				player.mOnPreLoadPlayListener
						.onReceivePlayByPreload("");
			}
			return;
		}
		case 3030: {
			// For 3030 to 3032 the debug line is written only when a listener exists; only 3031
			// forwards arg1.
			if (player.mOnAudioSplitProgressListener != null) {
				PlayerLog.debug(AliMediaPlayer.TAG,
						"MEDIA_INFO_AUDIO_SPLIT_END msg=" + msg.obj);

				player.mOnAudioSplitProgressListener.onEnd();
			}
			return;
		}
		case 3031: {
			if (player.mOnAudioSplitProgressListener != null) {
				PlayerLog.debug(AliMediaPlayer.TAG,
						"MEDIA_INFO_AUDIO_SPLIT_PROGRESS msg=" + msg.obj);
				player.mOnAudioSplitProgressListener.onAudioSplitProgressUpdate(msg.arg1);
			}
			return;
		}
		case 3032: {
			if (player.mOnAudioSplitProgressListener != null) {
				PlayerLog.debug(AliMediaPlayer.TAG,
						"MEDIA_INFO_AUDIO_SPLIT_ERROR msg=" + msg.obj);
				player.mOnAudioSplitProgressListener.onError();
			}
			return;
		}
		case 50004: {
			PlayerLog.debug(AliMediaPlayer.TAG,
					"MEDIA_INFO_RELEASE_TIME is received:" + msg.obj);
			if (player.mInfoListener != null) {
				player.mInfoListener.onInfo(msg.what, msg.arg1,
						msg.arg2, msg.obj, 0);
			}
			return;
		}
		case 3020: {
			// Codes 3020 to 3022 log the whole Message through android.util.Log rather than
			// PlayerLog.
			Log.w("aabc", "handleMessage: msg = " + msg);
			if(player.mOnCombineVideoListener != null){
				player.mOnCombineVideoListener.onCombineVideoFinish();
			}
			return;
		}
		case 3021: {
			Log.w("aabc", "handleMessage: msg = " + msg);
			if(player.mOnCombineVideoListener != null){
				player.mOnCombineVideoListener.onCombineProgress(msg.arg1);
			}
			return;
		}
		case 3022: {
			Log.w("aabc", "handleMessage: msg = " + msg);
			if(player.mOnCombineVideoListener != null){
				player.mOnCombineVideoListener.onCombineError(msg.arg1);
			}
			return;
		}
		// Any code without a case, including those guarded above, ends here with an error log and
		// no callback.
		default:
			PlayerLog.error(AliMediaPlayer.TAG, "Unknown message type " + msg.what);
		}
	}
}
