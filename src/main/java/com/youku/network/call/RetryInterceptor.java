/*
 * Retries a failed request inside the OkHttp interceptor chain, up to maxRetries extra attempts,
 * and counts those retries for OkHttpCall.getRetryCount.
 */
package com.youku.network.call;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class RetryInterceptor implements Interceptor {
    /**
     * 重试计数
     */
    private int retryCount;

    /**
     * 重试次数
     */
    private int maxRetries;

    final OkHttpCall call;

    public RetryInterceptor(OkHttpCall call, int maxRetries) {
        this.call = call;
        this.maxRetries = maxRetries;
    }

    public Response intercept(Chain chain) {


        return proceedWithRetry(chain);
    }

    /**
     * Recurses once per retry: with maxRetries 2, the third failure is rethrown. retryCount lives
     * on the instance and is never reset, so retries used by one call reduce those left for later
     * calls on the same client.
     */
    private Response proceedWithRetry(Chain chain) {
        try {
            try {
                Request request = chain.request();
                return chain.proceed(request);
            } catch (Throwable e) {
                if (retryCount < maxRetries) {
                    ++retryCount;
                    return proceedWithRetry(chain);
                }
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                // Failures that are not an IOException are wrapped in an IOException that carries
                // the original message.
                throw new IOException("error:" + e.getMessage());
            }
        } catch (Throwable e) {
            // This intercept declares no checked exceptions, so the IOException is rethrown
            // through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
