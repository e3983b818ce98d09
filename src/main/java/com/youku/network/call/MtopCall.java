/*
 * Runs a NetworkRequest through an MtopBuilder, either blocking or asynchronously. init converts
 * the request into the builder and keeps the converter; execute sends it and converts the reply,
 * while the enqueue methods register a listener that wraps the callback and converter, then start
 * the request and keep its ApiID for cancel.
 */
package com.youku.network.call;

import com.youku.network.NetworkCallback;
import com.youku.network.NetworkRequest;
import com.youku.network.NetworkResponse;
import com.youku.network.AbstractNetworkCall;

import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.MtopBuilder;

/**
 * MTOP网络请求管理类
 *
 */
public class MtopCall extends NetworkCall {

    private ApiID apiId;
    private MtopBuilder mtopBuilder;

    /**
     * 初始化数据
     *
     * @param request
     */
    @Override
    protected void init(NetworkRequest request) {
        this.request = request;
        mtopBuilder = ((AbstractNetworkCall.MtopConverter) (converter = new AbstractNetworkCall.MtopConverter<>())).convertRequest(request);
    }

    /**
     * 执行网络请求并等待返回结果
     *
     * @return 具体网络请求返回的结果
     */
    @Override
    public NetworkResponse execute() {
        // Blocks the calling thread until the MTOP response arrives; init must have run first or
        // mtopBuilder is null.
        MtopResponse mtopResponse = mtopBuilder.syncRequest();
        return converter.convert(mtopResponse);
    }

    /**
     * 执行网络请求并将结果传递给{@link NetworkCallback}
     *
     * @param callback
     */
    @Override
    public void enqueue(NetworkCallback callback) {
        // The listener is added before asyncRequest starts the call, so the wrapped callback is
        // already registered when the request is sent.
        mtopBuilder.addListener(new MtopCallbackWrapper(callback, converter));
        apiId = mtopBuilder.asyncRequest();
    }

    /**
     * 执行网络请求并将结果传递给{@link NetworkCallback}(在UI线程中回调)
     *
     * @param callback
     */
    @Override
    public void enqueueOnMain(NetworkCallback callback) {
        mtopBuilder.addListener(new MtopCallbackWrapper(callback, NetworkCall.mainHandler, converter));
        apiId = mtopBuilder.asyncRequest();
    }

    /**
     * 取消网络请求（只有调用enqueue方法才能用此方法）
     */
    @Override
    public void cancel() {
        // apiId is set only by enqueue or enqueueOnMain; before that there is nothing to cancel.
        if (apiId != null) {
            apiId.cancelApiCall();
        }
    }

}
