/*
 * Fetches the player's custom info over HTTP in the background and hands the parsed result to the
 * loader's listener when done. doInBackground makes up to two attempts through fetchFromNetwork,
 * which stores the body in responseBody and may change PlayerUrlBuilder.embedTimeOffset.
 * onPostExecute then parses responseBody and calls exactly one of onSuccess or onFailure. The
 * owner CustomInfoLoader supplies the video and show ids and the listener.
 */
package com.youku.cloud.base;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.module.PlayerCustomInfo;
import com.youku.cloud.utils.NetworkUtils;
import com.youku.cloud.utils.SdkContext;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.cloud.utils.http.async.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class CustomInfoFetchTask extends AsyncTask<Void, Void, Void> {

    /**
     * Counts failed attempts and is read by fetchFromNetwork, so the clock-skew retry can happen
     * only on the first pass.
     */
    private int retryCount = 0;
    private String url;
    private String responseBody;
    private PlayerCustomInfo info;
    private String errorMessage;
    final CustomInfoLoader owner;

    CustomInfoFetchTask(CustomInfoLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // At most two attempts; a missing network ends the loop at once with no body, which
        // onPostExecute reports as failure.
        while (retryCount < 2) {
            if (!NetworkUtils.isNetworkAvailable()) {
                responseBody = null;
                errorMessage = "无网络连接";
                break;
            }

            boolean success = fetchFromNetwork();
            if (success) {
                break;
            }

            retryCount++;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void arg0) {
        if (!TextUtils.isEmpty(responseBody)) {
            info = parseInfo(responseBody);
            if (info != null) {
                owner.listener.onSuccess(info);
            } else {
                owner.listener.onFailure();
            }
        } else {
            owner.listener.onFailure();
        }

    }

    private boolean fetchFromNetwork() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            // The URL is rebuilt on every attempt, so a second attempt is built after
            // embedTimeOffset may have changed.
            url = PlayerUrlBuilder.buildCustomUrl(owner.videoId, owner.showId);
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", SdkContext.userAgent); // UA
            connection.connect();

            int statusCode = connection.getResponseCode();
            if (statusCode == 200) {
                // Date header in seconds; it is 0 when the header is absent, which skips the skew
                // check.
                long dateHeader = connection.getHeaderFieldDate(
                        "Date", 0) / 1000;
                long currentTime = System.currentTimeMillis() / 1000;
                Log.e("player_debug", "PlayerCustomInfoManager: time--> " + dateHeader + "current:" + currentTime);
                if (dateHeader > 0) {
                    // Server clock differs by more than 5 minutes: remember the offset and retry once
                    long offset = dateHeader - currentTime;
                    // Example: server 1000, local 600 and stored offset 0 give offset 400, and
                    // |400 - 0| > 300, so 400 is stored and the first attempt ends; on the second
                    // attempt the body is read even if skew remains.
                    if (Math.abs(offset - PlayerUrlBuilder.embedTimeOffset) > 300) {
                        PlayerUrlBuilder.embedTimeOffset = offset;
                        if (retryCount == 0) {
                            return false;
                        }
                    }
                }

                inputStream = connection.getInputStream();
                responseBody = readStream(inputStream);
                errorMessage = "";

                if (TextUtils.isEmpty(responseBody) || !(responseBody.startsWith("{") || responseBody.endsWith("}"))) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            // An empty body makes onPostExecute report failure unless a later attempt fills it.
            errorMessage = e.toString();
            responseBody = "";
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable ignored) {
            }

            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ignored) {
            }
        }

        // Reached on a non-200 status or after an exception; the loop counts it as a failed
        // attempt.
        return false;
    }

    /**
     * Returns null when the JSON cannot be parsed or ValidateUtil rejects it, which onPostExecute
     * turns into onFailure.
     */
    private PlayerCustomInfo parseInfo(String body) {
        PlayerCustomInfo info = null;
        try {
            info = JSON.parseObject(body, PlayerCustomInfo.class);
            if (!ValidateUtil.isValid(info)) {
                info = null;
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * Ends each line with a newline and uses the platform default charset; any read error returns
     * an empty string, dropping lines already read.
     */
    private String readStream(InputStream io) {
        String result = "";
        try {
            StringBuilder builder = new StringBuilder();
            BufferedReader stdReader = new BufferedReader(new InputStreamReader(io));
            String line = "";
            while ((line = stdReader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            result = builder.toString();
        } catch (Exception e) {
        }
        return result;
    }
}
