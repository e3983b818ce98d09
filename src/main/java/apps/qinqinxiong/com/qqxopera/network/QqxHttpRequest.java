/*
 * Fetches a JSON document over HTTP for one URL, with an optional disk cache in front of it.
 * request stores the URL, the three listeners and two flags, then loadData reads any cached bytes
 * and hands them to the cache listener, and may stop there. Otherwise it issues a GET, parses the
 * body, delivers it to the result listener and writes it back to the cache. Every delivery is
 * posted through the Handler taken from App, so listeners run on that handler's thread rather than
 * inside the HTTP callback. Each instance holds the state for one call.
 */
package apps.qinqinxiong.com.qqxopera.network;

import android.os.Handler;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.utils.ErrorListener;
import apps.qinqinxiong.com.qqxopera.utils.ResponseListener;
import apps.qinqinxiong.com.qqxopera.utils.HttpClientHelper;
import apps.qinqinxiong.com.qqxopera.utils.SuccessListener;
import apps.qinqinxiong.com.qqxopera.utils.cache.DiskCache;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class QqxHttpRequest{

    private static String TAG = QqxHttpRequest.class.getSimpleName();

    private ResponseListener<JSONObject> resultHandler;
    private SuccessListener<JSONObject> cacheHandler;
    private ErrorListener errorHandler;
    private Handler handler = App.getMainHandler();

    private String url;
    private boolean skipCache;
    private boolean returnCache;
    private boolean canceled = false;

    /**
     * cache_ret lets a fresh cached copy end the call with no network request. skip_cache bypasses
     * the cache read entirely, but a successful response is still written to the cache.
     */
    public void request(String str_url, SuccessListener<JSONObject> cache_handler, boolean cache_ret,
                        ResponseListener<JSONObject> result_handler, ErrorListener err_handler, boolean skip_cache){
        url = str_url;
        cacheHandler = cache_handler;
        resultHandler = result_handler;
        errorHandler = err_handler;
        skipCache = skip_cache;
        returnCache = cache_ret;

        loadData();
    }

    /**
     * Returns true only when a cache listener exists and the post was queued; with a null listener
     * the data is dropped.
     */
    private boolean deliverCache(final JSONObject data){
        if(null != cacheHandler){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cacheHandler.onSuccess(data);
                }
            });
            return true;
        }
        return false;
    }

    private void deliverResult(final JSONObject data){
        if(null != resultHandler){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultHandler.onResponse(data);
                }
            });
        }
    }

    private void deliverError(){
        if(null != errorHandler){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorHandler.onError();
                }
            });
        }
    }

    private void loadData(){
        // The cache is read only when a cache listener exists, since otherwise the cached data
        // would have nowhere to go.
        if (!skipCache && null != cacheHandler){
            byte[] bytes = DiskCache.getInstance().get("HTTP_DADA", url);
            if(bytes != null){
                try {
                    JSONObject result = new JSONObject(new String(bytes));
                    deliverCache(result);
                    // Cached data is always delivered first, and the network call is skipped only
                    // when cache_ret is set and the entry has not expired. An expired entry, or
                    // cache_ret false, still refreshes from the network, so both the cache
                    // listener and the result listener can fire for one call.
                    boolean isExpire = DiskCache.getInstance().isExpired("HTTP_DADA", url);
                    if (returnCache && !isExpire) {  //load complete
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        WeakReference<App> weakContext = new WeakReference<App>(App.getAppInstance());
        HttpClientHelper.get(weakContext.get(), url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!canceled) {
                    try {
                        // The body is written to the cache only after it parses as JSON, so a
                        // malformed response never replaces a cached entry; a parse failure goes
                        // to the error listener instead.
                        final JSONObject result = new JSONObject(new String(responseBody));
                        deliverResult(result);
                        DiskCache.getInstance().put("HTTP_DADA", 86400, 1, url, responseBody);
                    } catch (JSONException e) {
                        deliverError();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                deliverError();
            }
        });
    }

}
