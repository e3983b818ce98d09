// Stand-in for the Youku cloud SDK's HTTP client (com.youku.cloud.utils.HttpClient): a GET on a
// worker thread with HttpURLConnection.
package com.youku.cloud.utils;

import com.youku.cloud.utils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public interface Callback {
        void onResponse(int statusCode, String body);

        void onFailure(Exception e);
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * With a null callback the result is dropped.
     */
    public void get(String url, RequestParams params, final Callback callback) {
        final String fullUrl = url + "?" + params.toQuery();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    try {
                        int status = connection.getResponseCode();
                        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        if (in != null) {
                            byte[] buffer = new byte[4096];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                body.write(buffer, 0, n);
                            }
                            in.close();
                        }
                        if (callback != null) {
                            callback.onResponse(status, body.toString("UTF-8"));
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Logger.log("HttpClient", "GET " + fullUrl + " failed: " + e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        }).start();
    }
}
