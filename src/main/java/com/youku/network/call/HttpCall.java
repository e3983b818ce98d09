/*
 * Sends a NetworkRequest over HTTP, either blocking or asynchronously. init builds the ApiClient
 * from the shared application context and converts the request once; execute, enqueue and
 * enqueueOnMain all send that converted request, and cancel acts on the Future kept by the last
 * asynchronous send.
 */
package com.youku.network.call;

import netcore.api.ApiClient;
import netcore.api.ApiRequest;
import netcore.api.ApiResponse;
import netcore.api.impl.DefaultApiClient;

import com.youku.httpcommunication.AppContextHolder;
import com.youku.network.AbstractNetworkCall;
import com.youku.network.NetworkCallback;
import com.youku.network.NetworkRequest;
import com.youku.network.NetworkResponse;

import java.util.concurrent.Future;

/**
 * HTTP网络请求管理类
 *
 */
public class HttpCall extends NetworkCall {

    /**
     * Null until init runs, so calling execute or enqueue before init throws a
     * NullPointerException.
     */
    private ApiClient apiClient;
    private ApiRequest apiRequest;
    /**
     * Overwritten by each enqueue or enqueueOnMain call, so cancel reaches only the latest
     * asynchronous send.
     */
    private Future<ApiResponse> future;

    /**
     * 初始化数据
     *
     * @param request
     */
    @Override
    public void init(NetworkRequest request) {
        this.request = request;
        this.apiClient = new DefaultApiClient(AppContextHolder.context);
        // The converter is also kept in the inherited field because execute converts the response
        // with this same instance.
        this.apiRequest = ((AbstractNetworkCall.HttpConverter) (converter = new AbstractNetworkCall.HttpConverter<>())).convertRequest(request);
    }

    /**
     * 执行网络请求并等待返回结果
     *
     * @return 具体网络请求返回的结果
     */
    @Override
    public NetworkResponse execute() {
        ApiResponse httpResponse = apiClient.syncSend(apiRequest, null);
        return converter.convert(httpResponse);
    }

    /**
     * 执行网络请求并将结果传递给{@link NetworkCallback}
     *
     * @param callback
     */
    @Override
    public void enqueue(NetworkCallback callback) {
        future = apiClient.asyncSend(apiRequest, null, null, new HttpCallbackWrapper(callback));
    }

    /**
     * 执行网络请求并将结果传递给{@link NetworkCallback}(在UI线程中回调)
     *
     * @param callback
     */
    @Override
    public void enqueueOnMain(NetworkCallback callback) {
        future = apiClient.asyncSend(apiRequest, null, null, new HttpCallbackWrapper(NetworkCall.mainHandler, callback));
    }

    /**
     * 取消网络请求（只有调用enqueue方法才能用此方法）
     */
    @Override
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

}
