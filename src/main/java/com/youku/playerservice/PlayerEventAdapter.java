/*
 * Listener base whose status callbacks all have empty bodies, so a subclass overrides only the
 * events it needs. These cover connect and redirect delays, dropped frames, info and errors,
 * quality changes, CDN switches, CPU usage and slice boundaries, and any callback not overridden
 * is ignored.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

public class PlayerEventAdapter extends PlayerEventBase
    implements PlayStatusListener {

    @Override
    public void onVideoConnectDelay(int delay) {
    }


    @Override
    public void onAdConnectDelay(int delay) {
    }


    @Override
    public void onVideo302Delay(int delay) {
    }


    @Override
    public void onAd302Delay(int delay) {
    }


    @Override
    public void onIsInitial(int isInitial) {
    }


    @Override
    public void onDropVideoFrames(int count) {
    }


    @Override
    public void onVideoRealIpUpdate(int index,int ip) {
    }

    @Override
    public void onInfo(int what,int msg,int type,Object data,long position) {
    }

    /**
     * Errors arrive with the MediaPlayer, codes, type and payload; with the empty body they are
     * dropped unless a subclass overrides this.
     */
    @Override
    public void onError(MediaPlayer mp,int what,int msg,int type,Object data) {
    }

    @Override
    public void onStartLoading(Object data) {
    }


    @Override
    public void onVideoIndexUpdate(int currentIndex,int videoIndex) {
    }


    @Override
    public void onSpeedUpdate(int speed) {
    }


    @Override
    public void onQualityChangeSuccess() {
    }


    @Override
    public void onQualitySmoothChangeFail() {
    }


    @Override
    public void onTimeOut() {
    	
    }

	@Override
	public void onReceivePlayByPreload(String flag) {
		
	}


	@Override
	public void onVideoCurrentIndexUpdate(int index) {
		
	}


	@Override
	public void onCdnSwitch() {
	}


	@Override
	public void onCpuUsage(int usage) {
	}


	/**
	 * Slice start and slice end both pass the sequence number and the fragment duration.
	 */
	@Override
	public void onVideoSliceStart(int seqno, int fragDuration) {
	}


	@Override
	public void onVideoSliceEnd(int seqno, int fragDuration) {
	}

}
