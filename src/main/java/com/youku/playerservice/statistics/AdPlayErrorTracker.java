/*
 * Collects ad-playback error details across one playback period and reports them through
 * MotuVideoPlayerMonitor when the next period begins. onAdInfoReceived parses the ad list from the
 * stream's video info, resets the ad index and classifies the ad set. The pre-roll and mid-roll
 * callbacks set the phase flags, and those flags decide which error codes onAdPlayError accepts.
 * onAdPlayError and onUpsError fill the shared mExtInfo record, set mIsError in some cases and
 * update counters. onVVBegin then commits the main record, then the skip record, and clears the
 * period's flag and counters; the ad list, index and phase flags persist, so onAdInfoReceived must
 * run before the ad callbacks for them to see the current list.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuVideoPlayerMonitor;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuAdPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuAdPlayErrorInfo;
import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.ad.AdvInfo;
import com.youku.playerservice.ad.AdvInfoParser;
import com.youku.playerservice.ad.VideoAdvInfo;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.task.DelayedTask;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.util.PlayerUtils;
import com.youku.uplayer.PlayerErrorMsg;

import java.util.HashMap;

/**
 * 广告播放错误统计类
 */
public class AdPlayErrorTracker {
    
    private Context mContext;

    /*** 该期间是否发生错误,发生则commit */
    private boolean mIsError = false;

    /**
     * Main error record reused across periods; onAdPlayError and onUpsError overwrite its fields
     * and replace its extInfoData map, and commitAdPlayError sends it together with
     * mStatisticsInfo.
     */
    private MotuAdPlayErrorInfo mExtInfo;
    private MotuAdPlayErrStatisticsInfo mStatisticsInfo;
    
    /**
     * Last parsed player error message, kept across errors, so an error whose object is null
     * reuses the previous message's URL, IP, via and connList.
     */
    private PlayerErrorMsg mErrorMsg;

    private String mIsReqAd;

    /** 是否是前贴广告 */
    private boolean mIsPreAdPlaying;
    /** 是否是中插广告 */
    private boolean mIsMidAdPlaying;

    /**
     * Ad list set by onAdInfoReceived and read by onPreAdStart and onAdPlayError; it is null until
     * parsed, or when parsing yields nothing.
     */
    private VideoAdvInfo mVideoAdvInfo;
    /** 总个数 */
    private int mAdCount = 0;
    
    private int mAdFailExposure;

    /**
     * Counts every error accepted by onAdPlayError since the last onVVBegin, whether or not that
     * error set mIsError.
     */
    private int mAdFailCount = 0;

    /**
     * VID of the first ad that failed in this period; "-1" means none yet, and
     * recordFirstErrorAdvid replaces it only while it is still "-1".
     */
    private String mFirErrorAdvid = "-1";

    // skipErrorinfo
    private boolean mNeedCommitSkipError = false;
    /**
     * Skip record whose phase, error type and ad type onPreAdStart fills; commitSkipAdPlayError
     * sends it only when mNeedCommitSkipError is true.
     */
    private MotuAdPlayErrorInfo mSkipErrorInfo;
    private MotuAdPlayErrStatisticsInfo mStatisticsSkipErrorInfo;

    /**
     * Classification of the last received ad set; it stays EMPTY until onAdInfoReceived assigns
     * another value.
     */
    private TrackAdType mTrackAdType = TrackAdType.EMPTY;
    
    private PlayerConfig mPlayerConfig;

    /**
     * Both error records and both statistics records are allocated once here and reused for every
     * period.
     */
    public AdPlayErrorTracker(PlayerContextSource playerContextSource, PlayerConfig playerConfig) {
        mPlayerConfig = playerConfig;
        mExtInfo = new MotuAdPlayErrorInfo();
        mStatisticsInfo = new MotuAdPlayErrStatisticsInfo();
        mSkipErrorInfo = new MotuAdPlayErrorInfo();
        mStatisticsSkipErrorInfo = new MotuAdPlayErrStatisticsInfo();
        mContext = playerContextSource.getActivity();
    }

    /**
     * 播放开始的回调里，提交上次未上传的数据
     */
    public void onVVBegin() {
        PlayerLog.debug("NewAdTrack", "-----> onVVBegin.");
        // The main record is committed before the skip record; the period's flag, counters and
        // mFirErrorAdvid are then cleared.
        commitAdPlayError();
        commitSkipAdPlayError();
        mIsError = false;
        mAdCount = 0;
        mAdFailCount = 0;
        mFirErrorAdvid = "-1";
    }

    public boolean isAdPlaying() {
        return mIsPreAdPlaying || mIsMidAdPlaying;
    }

    public void onPreAdStart(int index) {
        mIsPreAdPlaying = true;
        VideoAdvInfo advInfo = mVideoAdvInfo;

        // Advanced on every pre-roll start whatever index is passed. onAdPlayError uses it to
        // index mVideoAdvInfo.VAL.
        mCurrentADIndex++;

        // mAdCount is taken from the list only while it is 0, so once per period; a 3-ad list sets
        // it to 3 and later pre-roll starts leave it alone.
        if (advInfo != null) {
            if(advInfo.VAL != null && mAdCount == 0) {
                mAdCount = advInfo.VAL.size();
            }
            mExtInfo.isOnline = "1";
            
            mSkipErrorInfo.adErrorType = "4";
            mSkipErrorInfo.adPhase = "前贴";
            
            // The skip record's ad type comes from the first ad in the list, not the one at
            // mCurrentADIndex: "trueview" when that ad has SKIP or VIEW monitors, otherwise "视频".
            AdvInfo firstAd = getFirstAd(advInfo);
            if(firstAd != null){
                mSkipErrorInfo.adType = hasEventMonitor(firstAd) ? "trueview" : "视频";
            }
        }

        mNeedCommitSkipError = false;

        PlayerLog.debug("NewAdTrack", "----------------onPreAdStart ----->");
        PlayerLog.debug("NewAdTrack", "onPreAdStart -----> mCurrentADIndex :" + mCurrentADIndex);
        PlayerLog.debug("NewAdTrack", "<-----onPreAdStart ----------------");
    }

    public void onPreAdEnd(int index) {
        mIsPreAdPlaying = false;
        PlayerLog.debug("NewAdTrack", "----------------onPreAdEnd ------------");
    }

    public void onMidAdStart(int index) {
        PlayerLog.debug("NewAdTrack", "----------------onMidAdStart ------------");
        mIsMidAdPlaying = true;
    }

    public void onMidAdEnd(int index) {
        PlayerLog.debug("NewAdTrack", "----------------onMidAdEnd ------------");
        mIsMidAdPlaying = false;
    }
    
    /**
     * Set to the list size by onAdInfoReceived when no ad has AT "76" and the list is non-null.
     */
    private int mTotalAdCount;
    /**
     * Position in mVideoAdvInfo.VAL of the ad now playing; -1 means no pre-roll has started since
     * the last onAdInfoReceived, which resets it.
     */
    private int mCurrentADIndex = -1;
    
    /**
     * Records one ad error into the main record and always returns false. A missing source or
     * selector, a code isIgnorableError rejects, or no parsed ad list ends it early; past those
     * checks the failure is counted and the record's code, ad type and extra fields are refreshed.
     */
    public boolean onAdPlayError(MediaPlayer mp, int what, int extra, int extend, Object object,
            MediaSource mediaSource, StreamSelector streamSelector) {
        if (mediaSource == null || streamSelector == null) {
            return false;
        }

        if (!isIgnorableError(what)) {
            return false;
        }

        if (object != null) {
            mErrorMsg = PlayerErrorMsg.creat(String.valueOf(object));
        }

        VideoAdvInfo vai = mVideoAdvInfo;
        if (vai == null) {
            return false;
        }

        // The lookup happens before any advance below, so it finds the ad that failed; an index of
        // -1 or past the end gives null, e.g. an error before the first onPreAdStart has no
        // current ad.
        AdvInfo currentAd = vai.VAL != null && mCurrentADIndex >= 0 && mCurrentADIndex < vai.VAL.size() ? vai.VAL.get(mCurrentADIndex) : null;
        
        // Extra 31404 moves the index on here as well as onPreAdStart doing so, so later lookups
        // target the following ad.
        if (extra == 31404) {
            mCurrentADIndex++;
        }
        
        mAdFailCount++;

        if (currentAd != null) {
            mExtInfo.adType = hasEventMonitor(currentAd) ? "trueview" : "视频";
        }

        // Fills mAdCount when onPreAdStart has not, e.g. an error that arrives before any pre-roll
        // start.
        if (mAdCount == 0  && vai.VAL != null)
            mAdCount = vai.VAL.size();
        
        mExtInfo.adErrorCode = String.valueOf(extra);
        mExtInfo.isReqAd = mIsReqAd;
        
        mExtInfo.isOnline = String.valueOf(1);
        
        recordFirstErrorAdvid(currentAd);

        // Only this case marks the period for commit; errors with another P value are counted and
        // described but are sent only if onUpsError also set mIsError.
        if (!TextUtils.isEmpty(vai.P) && vai.P.equals("7")){
            mIsError = true;
            mExtInfo.adErrorType = "4";
            mExtInfo.adPhase = "前贴";
        }

        // A fresh map replaces any earlier one, so only the latest error's fields are sent, and a
        // map filled by onUpsError is dropped as well.
        mExtInfo.extInfoData = new HashMap<String, String>();

        String sessionId = streamSelector.getPsid();
        // A null or empty session id from the selector falls back to
        // PlayerUtils.DEFAULT_SESSION_ID.
        mExtInfo.extInfoData.put("sessionId", TextUtils.isEmpty(sessionId) == true ? PlayerUtils.DEFAULT_SESSION_ID : sessionId);

        String isCDN = mPlayerConfig.getCdnFlag(streamSelector.getSettings());
        mExtInfo.extInfoData.put("isCDN", isCDN);

        // Without a parsed message the URL, cdnIP, via and connList entries are empty strings
        // rather than absent.
        mExtInfo.extInfoData.put("URL", (mErrorMsg != null ? mErrorMsg.URL : ""));
        try{
        	mExtInfo.extInfoData.put("cdnIP", (mErrorMsg != null ? mErrorMsg.IP : ""));
        }catch(Exception e){
        	e.printStackTrace();
        }
        mExtInfo.extInfoData.put("via", mErrorMsg != null ? mErrorMsg.via : "");
        mExtInfo.extInfoData.put("connList", mErrorMsg != null ?mErrorMsg.connList : "");

        PlayerLog.debug("NewAdTrack", "----------------onAdPlayError ----->");
        PlayerLog.debug("NewAdTrack", "onAdPlayError -----> mCurrentADIndex :" + mCurrentADIndex);
        PlayerLog.debug("NewAdTrack", "onAdPlayError -----> mAdFailCount :" + mAdFailCount);
        PlayerLog.debug("NewAdTrack", "onAdPlayError -----> isOnline :" + mExtInfo.isOnline);
        PlayerLog.debug("NewAdTrack", "onAdPlayError -----> mFirErrorAdvid :" + mFirErrorAdvid);
        PlayerLog.debug("NewAdTrack", "onAdPlayError -----> mExtInfo.adErrorCode :" + mExtInfo.adErrorCode);
        PlayerLog.debug("NewAdTrack", "onAdPlayError -----> extInfoData :" + (mExtInfo.extInfoData!=null?mExtInfo.extInfoData.toString():""));
        PlayerLog.debug("NewAdTrack", "<-----onAdPlayError ----------------");

        return false;
    }

    /**
     * True for the codes this tracker records: 2005, 2205, 1110 and 2200 in any phase, and the
     * others only while an ad phase flag is set, e.g. 2201 only during a mid-roll and 1006 during
     * either phase.
     */
    private boolean isIgnorableError(int errorCode) {
        return errorCode == 2005 ||
            errorCode == 2205 ||
            errorCode == 1110 ||
            errorCode == 2200 ||
            errorCode == 1006 && isAdPlaying() ||
            errorCode == 2201 && isMidAdPlaying() ||
            errorCode == 1002 && (isAdPlaying() || isMidAdPlaying()) ||
            errorCode == 1008 && (isAdPlaying() || isMidAdPlaying()) ||
            errorCode == 2004 && (isAdPlaying() || isMidAdPlaying())
            ;
    }
    
    /**
     * Returns false when any ad in the list has AT "76", marked as full-screen, and true
     * otherwise, including for a null info, a null list or an empty list.
     */
    private boolean isDisposeFullScreenAdType(VideoAdvInfo vad){
        //判断是否是全屏广告
        if(vad != null && vad.VAL != null) {
            int adSize = vad.VAL.size();
            
            if(adSize == 0){
                PlayerLog.debug("NewAdTrack","全屏广告VC:为空");
            }

            for (int index = 0; index < adSize; index++) {
                AdvInfo ai = vad.VAL.get(index);
                if (ai.AT.equals("76"))//76为全屏广告
                    return false;
            }
        }
        return true;
    }
    
    /**
     * Sets mTrackAdType to TIMEOUT when parsing gives null, PICTURE when a "76" ad is present,
     * TRUE_VIEW if any ad has SKIP or VIEW monitors, and VIDEO otherwise; an empty or null list
     * leaves the type unchanged. Without video info it returns before resetting anything.
     */
    public void onAdInfoReceived(StreamSelector streamSelector) {
        if (streamSelector.getVideoInfo() == null) {
            return;
        }

        VideoAdvInfo vad = AdvInfoParser.parse(streamSelector.getVideoInfo().getAd());
        mVideoAdvInfo = vad;
        mCurrentADIndex = -1;

        if (mVideoAdvInfo == null) {
            mTrackAdType = TrackAdType.TIMEOUT;
            return;
        }

        //判断是否是全屏广告
        if(isDisposeFullScreenAdType(vad)) {
            if (vad != null && vad.VAL != null) {
                mTotalAdCount = vad.VAL.size();

                if(!vad.VAL.isEmpty()){
                    mTrackAdType = TrackAdType.VIDEO;
                    for(AdvInfo vai : vad.VAL){
                        if(hasEventMonitor(vai)){
                            mTrackAdType = TrackAdType.TRUE_VIEW;
                            break;//只要发现一条TVAD即可
                        }
                    }
                }
            }
        }else{
            mTrackAdType = TrackAdType.PICTURE;
        }
        
        if(mVideoAdvInfo != null && mVideoAdvInfo.errorCode != 0){
            // For a parsed code other than 62001 or 62002, the code reported comes from this new
            // task's getErrorCode, not from the ad info.
            onUpsError(streamSelector, new DelayedTask(null));
        }
    }

    /**
     * Records a request-stage failure and always sets mIsError, so the next onVVBegin commits it.
     * Parsed codes 62001 and 62002 are reported with error type "2"; any other code is replaced by
     * the stage's code with type "1", or by 0 with the type unchanged when stage is null.
     */
    public void onUpsError(StreamSelector streamSelector, DelayedTask stage) {
        int errorCode = mVideoAdvInfo!=null?mVideoAdvInfo.errorCode:0;

        if(errorCode == 62001 || errorCode == 62002){
            mExtInfo.adErrorType = "2";
        }else{
            errorCode = 0;
            if (stage != null) {
                errorCode = stage.getErrorCode();
                mExtInfo.adErrorType = "1";
            }
        }

        mExtInfo.adPhase = "前贴";

        mIsError = true;
        mExtInfo.isOnline = "1";

        mExtInfo.adErrorCode = String.valueOf(errorCode);
        mExtInfo.isReqAd = mIsReqAd;

        // Replacing the map drops any playback fields onAdPlayError set earlier; a null selector
        // yields the default session id.
        mExtInfo.extInfoData = new HashMap<String, String>();

        String sessionId = streamSelector != null ? streamSelector.getPsid() : "";
        mExtInfo.extInfoData.put("sessionId", TextUtils.isEmpty(sessionId) == true ? PlayerUtils.DEFAULT_SESSION_ID : sessionId);

        PlayerLog.debug("NewAdTrack", "----------------onUpsError ----->");
        PlayerLog.debug("NewAdTrack", "onUpsError -----> errorCode :" + mExtInfo.adErrorCode);        
        PlayerLog.debug("NewAdTrack", "onUpsError -----> adErrorType :" + mExtInfo.adErrorType);
        PlayerLog.debug("NewAdTrack", "onUpsError -----> sessionId :" + (mExtInfo.extInfoData!=null?mExtInfo.extInfoData.get("sessionId"):""));
        PlayerLog.debug("NewAdTrack", "<-----onUpsError ----------------");
    }

    /**
     * Sends the main record only when mIsError is set; isVip, the first failed VID and the
     * counters are filled just before sending, so they hold the values at the end of the period,
     * since onVVBegin commits before resetting.
     */
    private void commitAdPlayError() {
        PlayerLog.debug("NewAdTrack", "commitAdPlayErrinfoStatistics -----> isError: " + mIsError);

        if (mIsError) {
            mExtInfo.isVip = mPlayerConfig.isVip() ? "1" : "0";
            if(mExtInfo.extInfoData == null) {
                mExtInfo.extInfoData = new HashMap<String, String>();
            }

            // adVid stays "-1" when no accepted error in the period had a current ad.
            mExtInfo.extInfoData.put("adVid", mFirErrorAdvid);
            
            mStatisticsInfo.adCount = mAdCount;
            mStatisticsInfo.adFailCount = mAdFailCount;
            mStatisticsInfo.adFailExposure = mAdFailExposure;

            MotuVideoPlayerMonitor.commitAdPlayErrinfoStatistics(mExtInfo,
                    mStatisticsInfo);
            
            PlayerLog.debug("NewAdTrack",
                    "----------------commitAdPlayErrinfoStatistics ----->");
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adErrorType :"
                            + mExtInfo.adErrorType);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adErrorCode :"
                            + mExtInfo.adErrorCode);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> isOnline :"
                            + mExtInfo.isOnline);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> isVip :"
                            + mExtInfo.isVip);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adVid :"
                            + mFirErrorAdvid);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adPhase :"
                            + mExtInfo.adPhase);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adType :"
                            + mExtInfo.adType);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adCount :"
                            + mStatisticsInfo.adCount);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adFailCount :"
                            + mStatisticsInfo.adFailCount);
            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> isReqAd :"
                            + mExtInfo.isReqAd);

            PlayerLog.debug("NewAdTrack",
                    "commitAdPlayErrinfoStatistics -----> adFailExposure :"
                            + mStatisticsInfo.adFailExposure);

            PlayerLog.debug("NewAdTrack",
                    "<-----commitAdPlayErrinfoStatistics ----------------");            
        }
    }
    
    /**
     * Sends the skip record only when mNeedCommitSkipError is set; only isVip is refreshed here,
     * and the other fields keep the values onPreAdStart filled in.
     */
    private void commitSkipAdPlayError(){
        if(mNeedCommitSkipError){
        	mSkipErrorInfo.isVip = mPlayerConfig.isVip() ? "1" : "0";
            MotuVideoPlayerMonitor.commitAdPlayErrinfoStatistics(mSkipErrorInfo, mStatisticsSkipErrorInfo);
            
            PlayerLog.debug("NewAdTrack", "----------------commitSkipAdPlayError ----->");
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> adErrorType :" + mSkipErrorInfo.adErrorType);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> adErrorCode :" + mSkipErrorInfo.adErrorCode);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> isOnline :" + mSkipErrorInfo.isOnline);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> isVip :" + mSkipErrorInfo.isVip);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> adPhase :" + mSkipErrorInfo.adPhase);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> adType :" + mSkipErrorInfo.adType);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> adCount :" + mStatisticsSkipErrorInfo.adCount);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> adFailCount :" + mStatisticsSkipErrorInfo.adFailCount);
            PlayerLog.debug("NewAdTrack", "commitAdPlayErrinfoStatistics -----> isReqAd :" + mSkipErrorInfo.isReqAd);
            PlayerLog.debug("NewAdTrack", "commitSkipAdPlayError -----> adFailExposure :" + mStatisticsSkipErrorInfo.adFailExposure);
            PlayerLog.debug("NewAdTrack", "<-----commitSkipAdPlayError ----------------");
        }
    }

    /**
     * Returns the first listed ad, or null for a null info, a null list or an empty list.
     */
    private AdvInfo getFirstAd(VideoAdvInfo videoAdv){
        if (videoAdv != null && videoAdv.VAL != null && videoAdv.VAL.size() != 0) {
            return videoAdv.VAL.get(0);
        }
        return null;
    }

    private  void recordFirstErrorAdvid(AdvInfo currentAd){
        if (currentAd != null && "-1".equals(mFirErrorAdvid)) {
            mFirErrorAdvid = currentAd.VID;
        }
    }

    /**
     * An ad counts as trueview when its EM has a SKIP or VIEW entry; a null ad or null EM gives
     * false.
     */
    private boolean hasEventMonitor(AdvInfo currentAd) {
        return currentAd != null && currentAd.EM != null && (currentAd.EM.SKIP != null || currentAd.EM.VIEW != null);
    }

    public boolean isMidAdPlaying() {
        return mIsMidAdPlaying;
    }
    
    public TrackAdType getTrackAdType(){
    	return mTrackAdType;
    }

}
