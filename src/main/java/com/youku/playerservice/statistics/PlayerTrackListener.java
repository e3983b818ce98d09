/*
 * Turns player callbacks into calls on the current PlaySession. Most callbacks read the player's
 * stream selector, media source or position on the calling thread, then post a Runnable to
 * PlayerTrack's thread, which does nothing if no session exists. The session lifecycle runs
 * through tracker fields. onReceivePlayByPreload sets trackingEnabled while there is no session,
 * and onPreparing then creates and starts one. onVideoChanged clears trackingEnabled and ends or
 * restarts the session through trackVideoSwitch. Error callbacks filter codes through
 * isIgnoredError and getError before choosing a report code, and onDestroy posts a final report
 * and then quits the thread.
 */
package com.youku.playerservice.statistics;

import android.media.MediaPlayer;
import android.os.Build;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.PlayerEventAdapter;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.task.DelayedTask;

class PlayerTrackListener extends PlayerEventAdapter {

	final PlayerTrack tracker;
	
	PlayerTrackListener(PlayerTrack tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public void onRealVideoStart() {
		
		// The selector is captured before posting, so the report uses the stream active at this
		// callback rather than whatever is current when the Runnable runs.
		final StreamSelector stream = tracker.player.getStreamSelector();
		
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				// isSmooth is passed as false, and each real start takes one switch index from the
				// session.
				tracker.session.reportVideoSwitch(false, tracker.player.getMediaSource(), stream);
			}
		});
	}

	@Override
	public void onPause() {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				
				if (tracker.session == null) {
					return;
				}
				
				// updatePlayInfo hands the player's current selector to the play tracker's onPause
				// before impairment tracking stops.
				tracker.session.updatePlayInfo();
				tracker.session.statisticsData.stopTrack();
			}
		});
	}

	@Override
	public void onPreparing() {
		tracker.post(new Runnable() {
			public void run() {
				
				// Sessions are created only while trackingEnabled is set. In this listener,
				// onReceivePlayByPreload sets it and onVideoChanged clears it.
				if (!tracker.trackingEnabled) {
					return;
				}
				
				
				// The started flag keeps a later onPreparing from replacing a session that has
				// already been created.
				if (tracker.started == false) {
					tracker.started = true;
					tracker.session = new PlaySession(tracker.context, tracker.player.getMediaSource(), tracker.player, tracker);
					tracker.session.start();
				}
			}
		});
	}

	@Override
	public void onRelease() {

		tracker.post(new Runnable() {
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				// The ad tracker is marked as released before impairment and play tracking stop.
				tracker.session.finishTracker.setRelease(true);
				
				tracker.session.statisticsData.stopTrack();
				tracker.session.playTracker.onRelease();
			}
		});
	}

	@Override
	public void	onError(final MediaPlayer mp, final int framework_err, final int impl_err, final int subcode, final Object extra) {
		
		final StreamSelector stream = tracker.player.getStreamSelector();
		final MediaSource request = tracker.player.getMediaSource();
		
		tracker.post(new Runnable() {
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				// The third ErrorCase argument is true only when extra is a DelayedTask whose code
				// getError maps to a report code. Any other extra gives false.
				final ErrorCase errCase = new ErrorCase(null, subcode, 
						getErrorCode(null, extra instanceof DelayedTask ? (DelayedTask) extra : null) != null);
				
				// During an ad, errors go to the ad tracker instead of the session reporter, and
				// ignored codes are still skipped.
				if (tracker.session.finishTracker.isAdPlaying()) {
					
					// 错误在广告播放阶段，且忽略了这个错误
					if (tracker.isIgnoredError(framework_err, subcode)) {
						return;
					}
					
					tracker.session.finishTracker.onError(extra, subcode);
					return;
				}
				
				if (tracker.isIgnoredError(framework_err, subcode)) {
					return;
				}
				
				// 当前为缓存播放则上报缓存播放异常
				if (stream != null && "local".equals(stream.getNetworkType())) {
					tracker.session.reporter.onError(tracker.context, "-992", request, stream, errCase);
				} else if (impl_err == 4) {
					tracker.session.reporter.onError(tracker.context, "-403", request, stream, errCase);
				} else if (tracker.player.getUserInfo() == null) {
					tracker.session.reporter.onError(tracker.context, "-996", request, stream, errCase); 
				} else {
					tracker.session.reportError(framework_err, subcode, request, stream);	
				}
			}
		});
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int framework_err, final int impl_err) {
		final StreamSelector stream = tracker.player.getStreamSelector();
		final MediaSource request = tracker.player.getMediaSource();
				
		tracker.post(new Runnable() {
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				// Impairment tracking stops for every error on this path, before any code is
				// examined.
				tracker.session.statisticsData.stopTrack();
				
				// framework_err 1 skips the local check. Inside reportError it falls through to
				// the -996 report, provided the stream is set and the session is not finished.
				if (framework_err == 1) {
					tracker.session.reportError(framework_err, impl_err, request, stream);
					return;
				}

				// 当前为缓存播放则上报缓存播放异常
				if (stream != null && "local".equals(stream.getNetworkType())) {
					tracker.session.reporter.onError(tracker.context, "-900", request, stream, null);
					return;
				}

				tracker.session.reportError(framework_err, impl_err, request, stream);
			}
		});
		
		return false;
	}

	@Override
	public void onDestroy() {
		final StreamSelector stream = tracker.player.getStreamSelector();
		final MediaSource request = tracker.player.getMediaSource();
		// Position and duration are read on the calling thread before posting, then passed to the
		// ad tracker's onDestroy.
		final int pos = tracker.player.getCurrentPosition();
		final int duration = tracker.player.getDuration();

		tracker.post(new Runnable() {
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				tracker.session.finishTracker.onDestroy(duration, pos, request, stream);
			}
		});
		
		// quitSafely still runs messages that are already due, including the Runnable just posted,
		// before the looper stops. quit, used below API 18, discards pending messages. After
		// either call, further posts to the handler are not run.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				tracker.thread.quitSafely();
			} else {
				tracker.thread.quit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVideoChanged(final StreamSelector videoFocused) {
		tracker.post(new Runnable() {
			public void run() {
				// The check-and-clear acts once per enabled period: a second onVideoChanged before
				// tracking is re-enabled does nothing.
				if (tracker.trackingEnabled) {
					tracker.trackingEnabled = false;
					
					tracker.trackVideoSwitch(tracker.session, videoFocused); 
				}
			}
		});
	}
	
	
	@Override
	public void onRequestError(final DelayedTask task) {
		final StreamSelector stream = tracker.player.getStreamSelector();
		final MediaSource settings = tracker.player.getMediaSource();

		tracker.post(new Runnable() {
			public void run() {
				if (tracker.session == null) {
					return;
				}
				// getErrorCode is given a null fallback, so only codes that getError maps are
				// reported.
				String errcodeString = getErrorCode(null, task);
				if (errcodeString != null) {
					tracker.session.reporter.onError(tracker.context, errcodeString, settings, stream, null);
				}
			}
		});
	}
	
	/**
	 * Returns the code mapped from the task, and falls back to errorCode when the task is null or
	 * its code is not mapped.
	 */
	final String getErrorCode(final String errorCode, DelayedTask task) {
		
		PlayerLog.debug("NewPlayerTrack", "getErrorCode code=" + (errorCode != null ? errorCode : ""));
		final String error = this.getError(task);
		if (error != null) {
			return error;
		}
		
		return errorCode;
	}
	
	private String getError(DelayedTask task) {
		
		if (task == null) {
			return null;
		}
		
		int code = task.getCode();
		
		PlayerLog.debug("NewPlayerTrack", "getError code=" + code);
		
		
		
		// Traced mappings: 1006 and 30000 give null. 40100 is in the 40000 to 49999 band and comes
		// back unchanged as "40100". 404 gives "20404" and 35000 gives "55000". Zero and negative
		// codes give null.
		switch (code) {
		case 1010:
		case 2004:
		case 1002:
		case 1006:
		case 1007:
		case 1009:
		case 1111:
		case 3001:
		case 1023:
		case 30000:
			return null;
		default:
			if (code >= 40000 && code < 50000) {
				return String.valueOf(code);
			}
			if (code > 0) {
				return String.valueOf(code + 20000);
			}
		}
		
		return null;
	}
	
	@Override
	public void onDropVideoFrames(final int nTotalNum) {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
			}
		});
	}
	
	@Override
	public void onStartLoading(final Object ext) {
		tracker.post(new Runnable() {
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				
				// Restarts load timing and marks the play tracker as playing; the parameterless
				// onStartLoading does neither.
				tracker.session.playTracker.startLoading();
				tracker.session.playTracker.isPlaying = true;
			}
		});
	}
	
	@Override
	public void onStartLoading() {
		tracker.post(new Runnable() {
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
			}
		});
	}
	
	@Override
	public void onEndLoading(final Object infomation) {
		final StreamSelector stream = tracker.player.getStreamSelector();
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
								
			}
		});
	}
	
	@Override
	public void onTimeOut() {
		final StreamSelector stream = tracker.player.getStreamSelector();
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					
					return;
				}
				
			}
		});
	}
	
	@Override
	public void onVideoRealIpUpdate(final int index, final int realIp) {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
	}
	
	@Override
	public void onReceivePlayByPreload(final String networkType) {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					tracker.trackingEnabled = true;
				}
			}
		});
	}
	
	@Override
	public void onVideoCurrentIndexUpdate(final int index) {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
	}
	
	@Override
	public void onCdnSwitch() {
		// Runs directly on the calling thread rather than being posted. PlaySession.getShiftCdn
		// reads this "1" against a default of "0".
		tracker.player.getMediaSource().getExtras().putString("shiftCDN", "1");
		PlayerLog.debug("NewPlayerTrack", "setOnCdnSwitchListener ------> onCdnSwitch");
	}
	
	@Override
	public void onNewRequest(final MediaSource settings) {
		PlayerLog.debug("NewPlayerTrack","onNewRequest");
		
		final StreamSelector stream = tracker.player.getStreamSelector();
		final int pos = tracker.player.getCurrentPosition();
		final int duration = tracker.player.getDuration();

		final PlayTimeTrack pi = tracker.player.getPlayTimeTrack();
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				// A new request closes the current play period the same way onPause does, and
				// onReplay below does the same.
				tracker.session.updatePlayInfo();
				tracker.session.statisticsData.stopTrack();
			}
		});
	}

	@Override
	public void onReplay() {
		PlayerLog.debug("NewPlayerTrack","onRePlay");

		final StreamSelector stream = tracker.player.getStreamSelector();
		final MediaSource request = tracker.player.getMediaSource();
		final int pos = tracker.player.getCurrentPosition();
		final int duration = tracker.player.getDuration();
		
		final PlayTimeTrack pi = tracker.player.getPlayTimeTrack();
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}				
				tracker.session.updatePlayInfo();				
				tracker.session.statisticsData.stopTrack();
			}
		});
	}

    @Override
    public void onInfo(final int what, final int extra, final int cache_type, final Object info, final long vpre) {
        final MediaSource request = tracker.player.getMediaSource();
        tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
    }
    
 
    @Override
	public void onCurrentPositionUpdate(final int playPos , final int tsBufferPos) {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
	}
    
    @Override
    public void onPlayCompletion() {
    	final StreamSelector stream = tracker.player.getStreamSelector();
    	tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				// Both completion callbacks finish with anchor 0. Because finishPlay ignores calls
				// on a finished session, whichever callback arrives second has no effect until the
				// session is restarted.
				tracker.session.updatePlayInfo();
				tracker.session.finishPlay(0, stream);
			}
		});
    }
    
    @Override
    public void onRealVideoCompletion() { // 正片结束
    	final StreamSelector stream = tracker.player.getStreamSelector();
    	tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				tracker.session.updatePlayInfo();
				tracker.session.finishPlay(0, stream);
			}
		});
    }
    
    @Override
    public void onStartPlay() {
    	tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				
				// The start of playback notifies the ad tracker and stops the error reporter's
				// load timer, which trackQuit also stops.
				tracker.session.finishTracker.onStartPlay();
				tracker.session.reporter.stopLoadTimer();
			}
		});
    }

    @Override
	public void onSeekComplete(MediaPlayer mp) {

		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
    }
    
    @Override
	public void onQualityChangeSuccess() {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
    }
    
    @Override
	public void onQualitySmoothChangeFail() {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
    }


	@Override
	public void onQualityUpdate(final int quality, final int wanted, final int mDropped) {
		
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
			}
		});
	}

	@Override
	public boolean onStartPlayAD(final int adType) {
		
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				// The ad callbacks only forward to the play tracker and return false at once,
				// without waiting for the posted work.
				tracker.session.playTracker.onStartAdPlay();
			}
		});
		return false;
	}

	@Override
	public boolean onEndPlayAD(final int adType) {
		
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				// The ad type is passed together with the session's player for the end-of-ad
				// report.
				tracker.session.playTracker.onEndAdPlay(tracker.session.getPlayer(), adType);
			}
		});
		return false;
	}

	@Override
	public boolean onStartPlayMidAD(final int adType) {
		
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				tracker.session.playTracker.onStartMidAdPlay();
			}
		});

		return false;
	}

	@Override
	public boolean onEndPlayMidAD(final int adType) {
		
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				tracker.session.playTracker.onEndMidAdPlay(adType);
			}
		});
		return false;
	}
	
	@Override
	public void onLoadingMidADStart() {
		super.onLoadingMidADStart();
	}
	
	@Override
	public void onCpuUsage(final int cpuUsage) {
		tracker.post(new Runnable() {
			@Override
			public void run() {
				if (tracker.session == null) {
					return;
				}
				// Each CPU sample is added on the tracker thread, so samples are recorded in
				// callback order.
				tracker.session.playTracker.addCpuUsage(cpuUsage);
			}
		});
	}
}
