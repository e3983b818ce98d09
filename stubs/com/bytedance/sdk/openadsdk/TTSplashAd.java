// Stand-in for the ByteDance ad SDK's splash ad com.bytedance.sdk.openadsdk.TTSplashAd (not served
// by any registry). The stand-in never loads one; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
