/*
 * Fetches a log-upload task in the background and reports the outcome on the main thread.
 * doInBackground asks TaskQueryClient for a task using the app key, ttid and device id from
 * TLogConfig. onPostExecute then wraps the reply in a JSON message for the LogFlusher callback.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.query.TaskQueryClient;

public class LogUploadTask extends AsyncTask<String, Integer, String> {

    final LogFlusher callback;
    Context context;

    public LogUploadTask(LogFlusher callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        return queryLogs(params);
    }

    @Override
    protected void onPostExecute(String s) {
        sendUploadResult(s);
    }

    /**
     * The caller must pass at least one string, because params[0] is read without a length check.
     */
    protected String queryLogs(String... params) {
        return TaskQueryClient.getInstance(context, TLogConfig.getAppKey()).getTask(TLogConfig.getTtid(), TLogConfig.getDeviceId(), params[0]);
    }

    protected void sendUploadResult(String s) {
        try {
            JSONObject message = new JSONObject();
            message.put("appKey", TLogConfig.getAppKey());
            message.put("user", TLogConfig.getUserNick());
            message.put("deviceId", TLogConfig.getDeviceId());
            // A null reply still produces a message, carrying only appKey, user and deviceId, so
            // the callback always learns that the query finished.
            if (s != null) {
                JSONObject task = JSON.parseObject(s);
                String session = task.getString("session");
                // The raw task JSON is dispatched before taskId and session are copied into the
                // callback message.
                CommandDispatcher.postResult(s, null, "mtop");
                message.put("taskId", task.getString("taskId"));
                message.put("session", session);
            }
            // If parsing or dispatching throws, the exception is only printed and the callback is
            // not invoked.
            callback.onQueryResult(context, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
