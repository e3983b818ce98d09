/*
 * Runs one NetworkRequest through OkHttp, either synchronously or asynchronously. init must be
 * called first: it derives a per-request client from the shared client, chooses DNS and retry
 * behaviour, and builds the OkHttp request, or else stores a ready error response. execute,
 * enqueue and enqueueOnMain return that stored response when it exists; otherwise they start a new
 * Call and keep it so cancel can stop it.
 */
package com.youku.network.call;

import android.os.Handler;
import android.text.TextUtils;

import anet.channel.status.NetworkStatusHelper;

import com.youku.network.NetworkCallback;
import com.youku.network.NetworkExecutors;
import com.youku.network.NetworkRequest;
import com.youku.network.NetworkResponse;
import com.youku.network.config.NetworkErrorPolicy;
import com.youku.network.converter.OkHttpConverter;
import com.youku.network.dns.HostBinder;
import com.youku.network.settings.RetryConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpCall extends NetworkCall {
    /**
     * newBuilder on this single instance lets every OkHttpCall share its connection pool and
     * dispatcher while setting its own timeouts.
     */
    private static OkHttpClient sharedClient = new OkHttpClient();

    private Call call;
    private NetworkResponse response;
    private Request okHttpRequest;
    private RetryInterceptor interceptor;

    private OkHttpClient client;
    private NetworkResponse defaultResponse = NetworkResponse.create();

    public OkHttpCall() {

    }

    @Override
    public void init(NetworkRequest request) {
        this.request = request;
        try {
            // Timeouts are in milliseconds. OkHttp's own connection-failure retry is off, so
            // retries come only from RetryInterceptor, which is added only when maxRetries is
            // above zero.
            OkHttpClient.Builder builder = sharedClient.newBuilder().connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS).readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS).followRedirects(request.isFollowRedirects()).retryOnConnectionFailure(false);

            if (request.getMaxRetries() > 0) {
                interceptor = new RetryInterceptor(this, request.getMaxRetries());
                builder.addInterceptor(interceptor);
            }

            // When both host and IP are set, the host bound to that IP is stored on the request
            // and CustomDns is used.
            if (!TextUtils.isEmpty(request.getHost()) && !TextUtils.isEmpty(request.getIp())) {
                String host = HostBinder.bind(request.getOriginalHost(), request.getIp());
                request.setBoundHost(host);
                builder.dns(new CustomDns(this, request));
            } else {
                builder.dns(new DefaultDns(this));
            }

            client = builder.build();

            converter = new OkHttpConverter<>();
            okHttpRequest = ((OkHttpConverter) converter).buildRequest(request);
            // A null response marks a successful init, and the other methods check it first.
            response = null;

        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure is kept as a -3006 response, which later execute or enqueue calls
            // return instead of sending anything.
            this.response = NetworkResponse.create();
            response.setError(e);
            response.setYkErrorCode(-3006);
        }
    }


    @Override
    public NetworkResponse execute() {
        if (this.response != null) {
            return this.response;
        }
        NetworkResponse resp;
        try {
            call = client.newCall(okHttpRequest);
            Response response = call.execute();
            // Only an IOException becomes an error response with -3005; other exceptions propagate
            // to the caller.
            resp = converter.convert(response);
        } catch (IOException e) {
            e.printStackTrace();
            NetworkResponse exnResp = NetworkResponse.create();
            exnResp.setError(e);
            resp = NetworkErrorPolicy.buildError(exnResp, e, -3005);
        }
        return resp;
    }

    @Override
    public void enqueue(NetworkCallback listener) {
        if (this.response != null) {
            // A response stored earlier is delivered on the calling thread, because no handler is
            // passed.
            deliver(null, listener, this.response);
            return;
        }
        // When NetworkStatusHelper.k() is false, the -3018 response is stored in this.response, so
        // every later execute or enqueue on this object also returns it without sending.
        if (!NetworkStatusHelper.k()) {
            this.response = NetworkResponse.create();
            response.setYkErrorCode(-3018);
            this.deliver(null, listener, this.response);
            return;
        }
        call = client.newCall(okHttpRequest);
        OkHttpCallback wrap = new OkHttpCallback(listener, converter);
        call.enqueue(wrap);
        scheduleTimeout(wrap);
    }

    @Override
    public void enqueueOnMain(NetworkCallback listener) {
        if (this.response != null) {
            // Like enqueue, except that every result, including a stored one, is posted to the
            // main handler.
            deliver(NetworkCall.mainHandler, listener, this.response);
            return;
        }
        if (!NetworkStatusHelper.k()) {
            this.response = NetworkResponse.create();
            response.setYkErrorCode(-3018);
            this.deliver(NetworkCall.mainHandler, listener, this.response);
            return;
        }
        call = client.newCall(okHttpRequest);
        OkHttpCallback wrap = new OkHttpCallback(NetworkCall.mainHandler, listener, converter);
        call.enqueue(wrap);
        scheduleTimeout(wrap);
    }

    private void scheduleTimeout(final OkHttpCallback okHttpCallback) {
        if (RetryConfig.isEnabled()) {
            // The limit covers all attempts: a 10000 ms read timeout with 2 retries gives 30000
            // ms. A product of zero or less, including one from int overflow, schedules nothing.
            int timeout = request.getReadTimeout() * (request.getMaxRetries() + 1);
            if (timeout > 0) {
                NetworkExecutors.getScheduledExecutor().schedule(new Runnable() {
                    @Override
                    public void run() {
                        NetworkResponse resp = NetworkResponse.create();
                        resp.setYkErrorCode(-3017);
                        // The task is not cancelled when a real result arrives. OkHttpCallback
                        // delivers only once, so whichever comes first, the real result or this
                        // -3017 response, reaches the listener.
                        okHttpCallback.deliver(resp);
                        OkHttpCall.this.cancel();
                    }
                }, timeout, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void cancel() {
        if (call != null) {
            try {
                // Errors from cancelling are ignored, and before any Call exists this does
                // nothing.
                call.cancel();
            } catch (Throwable e) {
            }
        }
    }


    /**
     * 获取重试次数
     *
     * @return int 返回重试次数
     */
    public int getRetryCount() {
        // Returns 0 when no RetryInterceptor exists, meaning maxRetries was not above zero or init
        // failed before creating one.
        if (interceptor != null) {
            return interceptor.getRetryCount();
        }
        return 0;
    }

    private void deliver(Handler handler, final NetworkCallback listener, final NetworkResponse response) {
        // A null listener drops the response, and a null handler runs the listener inline.
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(response);
                    }
                });
            } else {
                listener.onResult(response);
            }
        }
    }

}
