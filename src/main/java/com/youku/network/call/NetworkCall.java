/*
 * Holds the shared state and no-op defaults for network calls; subclasses fill in init, execute,
 * enqueue, enqueueOnMain and cancel, sharing the request and converter fields across them.
 */
package com.youku.network.call;

import android.os.Handler;
import android.os.Looper;

import com.youku.network.AbstractNetworkCall.NetworkConverter;
import com.youku.network.NetworkCallback;
import com.youku.network.NetworkRequest;
import com.youku.network.NetworkResponse;

/**
 * 网络请求管理类
 *
 */
public class NetworkCall {
    /**
     * Static, so one Handler bound to the main looper serves every instance; subclasses hand it to
     * their callback wrappers in enqueueOnMain.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 网络请求
     */
    protected NetworkRequest request;
    /**
     * 数据转换类
     */
    protected NetworkConverter converter;

    /**
     * 初始化数据
     *
     * @param request
     */
    protected void init(NetworkRequest request) {

    }

    /**
     * 执行网络请求并等待返回结果
     *
     * @return 具体网络请求返回的结果
     */
    public NetworkResponse execute() {
        // The base class performs no request, so callers get null unless a subclass overrides
        // execute.
        return null;
    }

    /**
     * 执行网络请求并将结果传递给{@link NetworkCallback}
     *
     * @param callback
     */
    public void enqueue(final NetworkCallback callback) {

    }

    /**
     * 执行网络请求并将结果传递给{@link NetworkCallback}(在UI线程中回调)
     *
     * @param callback
     */
    public void enqueueOnMain(final NetworkCallback callback) {

    }

    /**
     * 取消网络请求（只有调用enqueue方法才能用此方法）
     */
    public void cancel() {

    }

    /**
     * 获取原始网络请求
     *
     * @return
     */
    public NetworkRequest getRequest() {
        return request;
    }
}
