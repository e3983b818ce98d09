/*
 * Routes HTTP calls through two static AsyncHttpClient instances created when the class loads. get
 * runs on the data client with a context and parameters, and download runs on the download client
 * with only a URL.
 */
package apps.qinqinxiong.com.qqxopera.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Shared asynchronous HTTP clients. Data requests and file downloads use separate clients, so
 * cancelling the downloads leaves the data requests running.
 */
public class HttpClientHelper {

    private static AsyncHttpClient client = new AsyncHttpClient();
    private static AsyncHttpClient downloadClient = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(context, url, params, handler);
    }

    public static void download(String url, AsyncHttpResponseHandler handler) {
        downloadClient.get(url, handler);
    }

    /**
     * Cancels every running download.
     */
    public static void cancelAll() {
        // Passing true allows running requests to be interrupted; only the download client is
        // affected.
        downloadClient.cancelAllRequests(true);
    }
}
