/*
 * Builds a report URL through UrlBuilder for each kind of action and sends it as a plain GET on
 * the shared data client, using the application context.
 */
package apps.qinqinxiong.com.qqxopera.utils;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Reports user actions to the content server: a media queued for download, a media played, a
 * video that failed to play, and a searched keyword (the server ranks hot keys by them). Reports
 * are fire and forget; a failed report is dropped.
 */
public class ReportHelper {

    public static void recordDownload(long rid) {
        // The rid identifies the media and goes into the URL next to the action name.
        report(UrlBuilder.reportUrl("down", rid));
    }

    public static void recordPlay(long rid) {
        report(UrlBuilder.reportUrl("play", rid));
    }

    public static void reportError(long rid) {
        report(UrlBuilder.reportUrl("error", rid));
    }

    public static void recordSearchKey(String keyword) {
        report(UrlBuilder.searchKeyUrl(keyword));
    }

    private static void report(String url) {
        // No params are sent, so the URL carries everything; the handler ignores both outcomes,
        // and callers get no result.
        HttpClientHelper.get(App.getInstance(), url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
