// Stand-in for the ByteDance ad SDK's rewarded video com.bytedance.sdk.openadsdk.TTRewardVideoAd
// (not served by any registry). The stand-in never loads one; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }
}
