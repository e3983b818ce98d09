/*
 * Async HTTP callback for the ad request. It parses the body as JSON into an AdResponse, hands the
 * result to PauseAdPlugin.onAdListLoaded and records a report event at each stage: start, success,
 * failure or cancel.
 */
package com.youku.cloud.player.overlay;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.base.AdReporter;
import com.youku.cloud.module.AdResponse;
import com.youku.cloud.utils.AppUtils;
import com.youku.cloud.utils.http.async.AsyncCallback;

import java.util.List;
import java.util.Map;

class AdRequestCallback extends AsyncCallback {

    final PauseAdPlugin pauseAdPlugin;

    AdRequestCallback(PauseAdPlugin plugin) {
        pauseAdPlugin = plugin;
    }

    @Override
    public void onRequestStart() {
        AdReporter.reportEvent(AppUtils.getContext(), 1, 10, 100);
    }

    @Override
    public void onRequestSuccess(int code, Map<String, List<String>> headers, String response) {
        AdResponse adResponse = null;
        try {
            // Parse errors are swallowed and leave adResponse null, which sends the request down
            // the failure path with code -1.
            adResponse = JSON.parseObject(response, AdResponse.class);
        } catch (Exception e) {
        }
        if (adResponse != null) {
            pauseAdPlugin.onAdListLoaded(adResponse);
            // Success is reported only after the plugin has taken the response.
            AdReporter.reportEvent(AppUtils.getContext(), 2, 10, 200);
        } else {
            onRequestFailure(-1, null, "json反序列化失败", new Throwable("json反序列化失败"));
        }
    }

    @Override
    public void onRequestFailure(int code, Map<String, List<String>> headers, String response, Throwable error) {
        // Maps codes to report values: -1 from a local parse failure gives 202, any 4xx gives 205,
        // and anything else, such as 500, gives 201.
        if (code == -1) {
            AdReporter.reportEvent(AppUtils.getContext(), 2, 10, 202);
        } else if (code >= 400 && code < 500) {
            AdReporter.reportEvent(AppUtils.getContext(), 2, 10, 205);
        } else {
            AdReporter.reportEvent(AppUtils.getContext(), 2, 10, 201);
        }
    }

    @Override
    public void onRequestCancel() {
        AdReporter.reportEvent(AppUtils.getContext(), 2, 10, 204);
    }
}
