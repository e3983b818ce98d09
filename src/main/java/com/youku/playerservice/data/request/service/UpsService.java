/*
 * Fetches a video's playback info from the UPS service and turns the reply into a success or error
 * callback on a StreamSelector. The constructor builds one UpsRequester over a UpsNetwork, using
 * retry timeouts read from remote config. Each getVideoUrl call sets that shared requester's
 * anti-theft config, host, client id, source and retry count, then fetches with a ResultHandler
 * that holds this instance plus the caller's selector, callback and preload type. handleResult
 * sorts a reply into request failure, server error, missing stream or success. Errors go to
 * onError through TaskRunner.execute, while success loads the selector on the main thread.
 */
package com.youku.playerservice.data.request.service;

import android.content.Context;
import android.text.TextUtils;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.logging.core.ConfigProxy;
import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.data.request.UpsCallback;
import com.youku.playerservice.data.request.UpsUrlBuilder;
import com.youku.playerservice.error.DelayedTask;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.vpm.StatisticsGateway;
import com.youku.playerservice.util.DeviceUtils;
import com.youku.playerservice.util.LogUtil;
import com.youku.playerservice.util.PlayerUtils;
import com.youku.playerservice.util.TaskRunner;
import com.youku.upsplayer.UpsRequester;
import com.youku.upsplayer.request.PlayVideoParams;
import com.youku.upsplayer.request.UpsRequestConfig;
import com.youku.upsplayer.result.UpsResult;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.PlayError;
import com.youku.upsplayer.module.SyncInfo;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.util.UpsUtLog;

import java.util.HashMap;
import java.util.Map;

public class UpsService {
    private static final String TAG = "UpsService";
    Context context;
    private String videoId;
    private PlayTimeTrack statsListener;
    private PlayerConfig playerConfig;
    /**
     * One requester serves every call, so the settings written by a later getVideoUrl replace
     * those of an earlier one.
     */
    private UpsRequester upsRequester;
    boolean isRetrying = false;
    boolean isEnabled = true;

    public UpsService(Context context, PlayerConfig config, PlayTimeTrack statsListener, UpsUrlBuilder urlBuilder) {
        this.context = context;
        upsRequester = new UpsRequester(context,
                new UpsNetwork(context, getTimeouts(),
                        urlBuilder));

        // No anti-theft config is attached at construction; getVideoUrl sets one per request.
        upsRequester.setConfig(null);
        this.statsListener = statsListener;
        playerConfig = config;
    }

    /**
     * Parses a comma-separated list of millisecond values. The default "5000,30000" gives {5000,
     * 30000}, and "5000," gives {5000} because split drops trailing empty entries. If any entry
     * fails Integer.valueOf, as in "5000,abc" or " 5000" with a space, the whole result is null.
     * An empty config string also yields null.
     */
    private int[] getTimeouts() {
        int timeouts[] = null;
        String timeoutStr = ConfigProxy.getInstance().getConfig("player_network_ups", "ups_retry", "5000,30000");
        if (!TextUtils.isEmpty(timeoutStr)) {
            PlayerLog.debug(TAG, "getTimeOut " + timeoutStr);
            String timeoutsArray[] = timeoutStr.split(",");
            if (timeoutsArray.length > 0) {
                timeouts = new int[timeoutsArray.length];
                for (int i = 0; i < timeoutsArray.length; i++) {
                    if (timeoutsArray[i] == null) {
                        return null;
                    }
                    try {
                        timeouts[i] = Integer.valueOf(timeoutsArray[i]);
                    } catch (Exception e) {
                        PlayerLog.error(TAG, e.toString());
                        return null;
                    }
                }
            }


        }
        return timeouts;
    }

    /**
     * If sdkVideoInfo is null the method only logs and returns, so the callback never fires.
     * params must be non-null because its fields are read directly.
     */
    public void getVideoUrl(final PlayVideoParams params, final Map<String, String> adParams, UpsRequestConfig config, final StreamSelector sdkVideoInfo, final UpsCallback callBack,
                            final String preloadType) {
        PlayerLog.debug(TAG, "getVideoUrl");
        if (sdkVideoInfo == null) {
            PlayerLog.error(TAG, "empty sdkvideoinfo");
            return;
        }
        videoId = params.videoId;
        // The anti-theft param takes the raw utdid before the encoding below rewrites
        // params.utdid. Moving the encode step above this block would hand it the encoded value
        // instead.
        AntiTheftChainParam antiTheftConfig = new AntiTheftChainParam();
        antiTheftConfig.setCkey(params.ckey);
        antiTheftConfig.setMode(0);
        antiTheftConfig.setContext(context);
        antiTheftConfig.setPsid(params.psid);
        antiTheftConfig.setClientType(AntiTheftChainClientType.Internal);
        antiTheftConfig.setTitle(params.title);
        antiTheftConfig.setCcode(params.ccode);
        antiTheftConfig.setUtdid(params.utdid);
        params.utdid = DeviceUtils.encodeUtdid(params.utdid);
        // The domain is looked up on every call, so a change in remote config applies to the next
        // request.
        upsRequester.setHost(getUpsDomain());
        upsRequester.setClientId(playerConfig.getClientId());
        upsRequester.setSource(playerConfig.getSource());
        int retry = playerConfig.getRetryCount();
        // Request type 2 always gets exactly two retries, whatever the player config says.
        if (params.requestType == 2) {
            retry = 2;
        }
        upsRequester.setRetryCount(retry);
        upsRequester.setConfig(antiTheftConfig);
        LogUtil.debug("ups getVideoUrl");
        upsRequester.fetch(params, adParams, config, new ResultHandler(this, sdkVideoInfo, callBack, preloadType));

    }

    /**
     * The checks run in a fixed order, and each error path returns after scheduling onError. The
     * first is the request's own success flag, then the server error in info, then a missing info
     * or stream. Only a reply that passes all three reaches onSuccess.
     */
    final void handleResult(final StreamSelector sdkVideoInfo, final VideoInfo info, final UpsResult result, final UpsCallback callBack,
                            final String preloadType) {
        // The token info is stored first, so sendAntiTheftLog below can read it from the selector.
        sdkVideoInfo.syncState = result.tokenInfo;
        if ("history_preload".equals(preloadType) || "lianbo_preload".equals(preloadType)) {
            sendAntiTheftLog(sdkVideoInfo, "upsGetVideoInfo", preloadType);
        }
        PlayerLog.debug(TAG, "checkResult");
        if (statsListener != null) {
            statsListener.onEndReqUps();
        }
        // On request failure, resultCode serves as both the request id and the error code.
        if (!result.success) {
            final DelayedTask delayedTask = new DelayedTask(sdkVideoInfo);
            delayedTask.setRequestId(result.resultCode);
            delayedTask.setErrorCode(result.resultCode);
            delayedTask.setMessage(result.serverMsg);
            delayedTask.setUpsResult(result);
            notifyError(callBack, delayedTask);
            return;
        } else if (info != null) {
            sdkVideoInfo.setExtraUrl(result.extraUrl);
        }

        SyncInfo tokenInfo = result.tokenInfo;
        if (tokenInfo != null && tokenInfo.hasError) {
            // A token error is reported to the UT log but does not stop the flow.
            UpsUtLog.sendUtLog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.CKEYERROR, tokenInfo);
        }

        // An error with code -2004 is not treated as a failure here. It falls through to the
        // stream check and can still succeed.
        if (info != null && info.getError() != null && info.getError().code != -2004) {
            PlayError error = info.getError();
            // The error note is kept as the CDN token, and the info is still loaded into the
            // selector. The error callback therefore sees whatever the server did return.
            sdkVideoInfo.setCdnToken(error.note);
            final DelayedTask delayedTask = new DelayedTask(sdkVideoInfo);
            delayedTask.setRequestId(result.resultCode);
            delayedTask.setErrorCode(error.code);
            delayedTask.setErrorNote(error.note);
            delayedTask.setUpsResult(result);
            sdkVideoInfo.loadVideoInfo(context, info);
            PlayerLog.debug(TAG, "server err: " + error.code);
            PlayerLog.debug(TAG, "note " + error.note);
            notifyError(callBack, delayedTask);
            return;
        } else {
            // A successful reply without info or a stream becomes error 28001 with a fixed
            // message.
            if (info == null || info.getStream() == null) {
                DelayedTask delayedTask = new DelayedTask(sdkVideoInfo);
                delayedTask.setRequestId(result.resultCode);
                delayedTask.setErrorCode(28001);
                delayedTask.setMessage("UPS返回信息节点异常导致解析不到播放地址");
                delayedTask.setUpsResult(result);
                notifyError(callBack, delayedTask);
                return;
            }
        }
        // The video info is loaded into the selector on the main thread just before onSuccess. If
        // callBack is null, the info is not loaded at all.
        new TaskRunner().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    PlayerLog.debug(TAG, "ups to main thread");
                    sdkVideoInfo.loadVideoInfo(context, info);
                    callBack.onSuccess(sdkVideoInfo);
                }
            }
        });
        // onResult is scheduled separately from onSuccess, so this code sets no order between the
        // two.
        new TaskRunner().execute(new Runnable() {

            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onResult(result);
                }
            }
        });

    }


    /**
     * Errors are delivered through TaskRunner.execute rather than runOnMain as on the success
     * path. With a null callback the task only logs.
     */
    private void notifyError(final UpsCallback callBack, final DelayedTask delayedTask) {
        new TaskRunner().execute(new Runnable() {

            @Override
            public void run() {
                LogUtil.debug("report ups err: " + delayedTask.describe());
                if (callBack != null) {
                    callBack.onError(delayedTask);
                }
            }
        });
    }

    /**
     * A non-empty remote domain wins. A null or empty one falls back to the player config's
     * default.
     */
    protected String getUpsDomain() {
        String domain = ConfigProxy.getInstance().getConfig("player_network_ups", "ups_domain", null);
        if (TextUtils.isEmpty(domain)) {
            domain = playerConfig.getDefaultDomain();
        }
        return domain;
    }

    /**
     * Sends the same preload record two ways: a statistics track event and a VODSTART UT log built
     * from the selector's sync state. A null selector sends nothing.
     */
    private void sendAntiTheftLog(final StreamSelector sdkVideoInfo, final String arg1, String preloadType) {
        PlayerLog.debug(TAG, "antiTheftChainLog--->arg1:" + arg1 + ",preloadType:" + preloadType);
        if (sdkVideoInfo != null) {
            Map<String, String> trackerMap = new HashMap<String, String>();
            trackerMap.put("preloadType", preloadType);
            fillLogParams(trackerMap, sdkVideoInfo.syncState, sdkVideoInfo.getEncodeId());
            StatisticsGateway.getInstance().track(null, "", arg1, PlayerUtils.sourceTag, 0L, trackerMap);
            UpsUtLog.sendUtLog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.VODSTART, sdkVideoInfo.syncState);
        }
    }

    /**
     * With null syncInfo the map keeps only what the caller put in. The + "" concatenation turns
     * null fields into the text "null". The vid comes from the caller's encode id, not from
     * syncInfo. error_msg is added only when hasError is set and a message exists.
     */
    private static void fillLogParams(Map<String, String> map, SyncInfo syncInfo, String videoId) {
        if (syncInfo != null) {
            map.put("utdid", syncInfo.utdid + "");
            map.put("psid", syncInfo.psid + "");
            map.put("ups_client_netip", syncInfo.clientNetIp + "");
            map.put("ckey", syncInfo.ckey + "");
            map.put("vid", videoId + "");
            map.put("title", syncInfo.title + "");
            map.put("log_type", "3");
            map.put("ccode", syncInfo.ccode + "");
            map.put("uid", syncInfo.uid + "");
            map.put("vip", syncInfo.vip + "");
            if (syncInfo.hasError && syncInfo.errorMsg != null) {
                map.put("error_msg", syncInfo.errorMsg);
            }
            if (syncInfo.clientId != null) {
                map.put("client_id", syncInfo.clientId + "");
            } else {
                map.put("client_id", "null");
            }
        }
    }

}
