/*
 * Takes the result of one asynchronous OkHttp Call and passes at most one NetworkResponse to a
 * NetworkCallback. onResponse converts the OkHttp Response, onFailure builds an error response,
 * and OkHttpCall's timeout task may call deliver directly. An AtomicBoolean lets only the first of
 * these through, and that result is posted to a Handler when one is given.
 */
package com.youku.network.call;

import android.os.Handler;

import com.youku.network.NetworkCallback;
import com.youku.network.NetworkResponse;
import com.youku.network.config.NetworkErrorPolicy;
import com.youku.network.converter.NetworkConverter;
import com.youku.network.converter.OkHttpConverter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OkHttpCallback implements Callback {
    private NetworkResponse response;
    private OkHttpConverter converter;
    private AtomicBoolean delivered;
    private Handler handler;
    NetworkCallback callback;

    public OkHttpCallback(Handler handler, NetworkCallback callback, NetworkConverter converter) {
        // Created up front so onFailure has an object to attach the error to.
        this.response = NetworkResponse.create();
        this.delivered = new AtomicBoolean(false);
        this.handler = handler;
        this.callback = callback;
        this.converter = (OkHttpConverter) converter;
    }

    public OkHttpCallback(NetworkCallback callback, NetworkConverter converter) {
        this(null, callback, converter);
    }

    public void onFailure(Call call, IOException e) {
        response.setError(e);
        // NetworkErrorPolicy maps the failure, with -3004 as the code passed in.
        response = NetworkErrorPolicy.buildError(response, e, -3004);
        deliver(response);
    }

    public void onResponse(Call call, Response response) {
        this.response = converter.convert(response);
        deliver(this.response);
    }

    public void deliver(final NetworkResponse response) {
        // Every later call is dropped, such as a timeout that follows a real result, even when the
        // first call found no callback.
        if (delivered.compareAndSet(false, true)) {
            if (callback != null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(response);
                        }
                    });
                } else {
                    callback.onResult(response);
                }
            }
        }
    }
}
