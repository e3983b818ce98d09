/*
 * Fetches remote log tasks from the Mtop gateway and reports their results back. getTask decrypts
 * the caller's payload, wraps it in a GetTaskRequest, sends it as a blocking GET and returns the
 * nested data.data field encrypted again, or null on any failure. putTaskResult builds a
 * PutTaskResRequest the same way and POSTs it asynchronously, handing the outcome to the caller's
 * listener. Both methods share the singleton's context and instanceId, which pick the Mtop
 * instance.
 */
package com.taobao.tao.log.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TLogFileUtils;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class TaskQueryClient {

    private Context context;
    private static TaskQueryClient instance;
    private String instanceId;
    private static final String TAG = TaskQueryClient.class.getSimpleName();

    private TaskQueryClient(Context context, String instanceId) {
        this.context = context;
        this.instanceId = instanceId;
    }

    /**
     * Lazily creates the one shared client; after the first call the context and instanceId
     * arguments are ignored and the stored ones are used.
     */
    public static TaskQueryClient getInstance(Context context, String instanceId) {
        if (instance == null) {
            instance = new TaskQueryClient(context, instanceId);
        }
        return instance;
    }

    public String getTask(String appVersion, String appKey, String data) {
        try {
            GetTaskRequest request = new GetTaskRequest();
            request.setAppVersion(appVersion);
            request.setAppKey(appKey);
            // Callers pass data encrypted with TLogFileUtils, so it is decrypted here before
            // sending, and the reply is encrypted again before it is returned.
            request.setData(TLogFileUtils.decryptToString(data));
            MtopBuilder builder;
            // A null or empty instanceId falls back to the default Mtop instance with the fixed
            // "600000" key; otherwise the named instance is used, with the same id as its key.
            if(TextUtils.isEmpty(instanceId)) {
                builder = Mtop.instance(context).build(request, "600000");
            } else {
                builder = Mtop.instance(context, instanceId).build(request, instanceId);
            }
            builder.reqMethod(MethodEnum.GET);
            // syncRequest blocks the calling thread until the gateway answers.
            MtopResponse response = builder.syncRequest();
            //API网关返回成功
            if (response.isApiSuccess()) {
                // The body is expected to look like {"data":{"data":"..."}}; a missing outer
                // object or inner "data" object yields null.
                JSONObject object = JSON.parseObject(new String(response.getBytedata()));
                if(object != null) {
                    //业务数据
                    JSONObject dataObject = object.getJSONObject("data");
                    if(dataObject != null) {
                        return TLogFileUtils.encryptToString(dataObject.getString("data"));
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else if (response.isSessionInvalid()) {
                //SESSION失效
                return null;
            } else if (response.isSystemError()
                    || response.isNetworkError()
                    || response.isExpiredRequest()
                    || response.is41XResult()
                    || response.isApiLockedResult()
                    || response.isMtopSdkError()) {
                //系统错误
                Log.d(TAG, "response result = wrong known");
                return null;
            } else {
                //其他错误
                Log.d(TAG, "response unexpect wrong");
                return null;
            }
        } catch (Exception e) {
            // Any exception, whether from decryption, the request or JSON parsing, also yields
            // null, so callers see the same result as for an error response.
            return null;
        }
    }

    public void putTaskResult(String appVersion, String appKey, String data, MtopCallback.MtopFinishListener listener) {
        PutTaskResRequest request = new PutTaskResRequest();
        request.setAppVersion(appVersion);
        request.setAppKey(appKey);
        request.setData(TLogFileUtils.decryptToString(data));
        MtopBuilder builder;
        if(TextUtils.isEmpty(instanceId)) {
            builder = Mtop.instance(context).build(request, "600000");
        } else {
            builder = Mtop.instance(context, instanceId).build(request, instanceId);
        }
        builder.reqMethod(MethodEnum.POST);
        // asyncRequest returns at once; success or failure arrives only through the listener.
        builder.addListener(listener).asyncRequest();
    }

}
