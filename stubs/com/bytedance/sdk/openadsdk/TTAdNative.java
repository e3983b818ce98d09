// Stand-in for the ByteDance ad SDK's loader com.bytedance.sdk.openadsdk.TTAdNative (not served by
// any registry): every load answers on the main thread with its error callback, "no ad".
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class TTAdNative {
    private static final int NO_AD = -1;

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * The timeout is ignored here and onTimeout is never called. In the ByteDance SDK the timeout
     * limits the splash fetch, and running past it is reported through onTimeout.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        answerNoAd(adSlot, listener);
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        answerNoAd(adSlot, listener);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        answerNoAd(adSlot, listener);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        answerNoAd(adSlot, listener);
    }

    private void answerNoAd(final AdSlot adSlot, final ErrorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("TTAdNative", "no ad for slot " + adSlot.getCodeId());
                listener.onError(NO_AD, "no ad");
            }
        });
    }
}
