/*
 * Holds at most one preloaded rewarded video and gates downloads on it. loadAd fills
 * rewardVideoAd, and does nothing while a load runs or an ad is waiting. checkReward hands that ad
 * out once, clears the field and shows it. The ad's listeners set rewarded on a verified reward
 * and preload the next ad on close. Example: with an ad loaded, the first tap shows it and returns
 * false; a verified reward sets rewarded; the next tap clears the flag and returns true.
 */
package apps.qinqinxiong.com.qqxopera.ad.tt;

import android.app.Activity;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Rewarded video that pays for a download. App preloads one ad after the SDK init. checkReward lets
 * a download go ahead when ads are off, when no ad is at hand, or once per reward the user has
 * earned; otherwise it shows the loaded ad and holds the download back, so the user taps again
 * after watching.
 */
public class RewardVideoManager {
    private static RewardVideoManager instance;

    private TTRewardVideoAd rewardVideoAd;
    /**
     * Together with rewardVideoAd, loading keeps loadAd from starting a second request while one
     * is in flight.
     */
    private boolean loading = false;
    private boolean rewarded = false;

    public static synchronized RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    public void loadAd() {
        if (loading || rewardVideoAd != null) {
            return;
        }
        loading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        TTAdSdk.getAdManager().createAdNative(App.getInstance()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                loading = false;
                rewardVideoAd = ad;
            }
        });
    }

    public boolean checkReward(Activity activity) {
        if (!AppConfig.adEnable || !App.getAppInstance().initTTAd()) {
            return true;
        }
        // Each verified reward lets exactly one later call through, because the flag is reset as
        // it is used.
        if (rewarded) {
            rewarded = false;
            return true;
        }
        // With no ad at hand the download is not blocked; a load starts so that a later call can
        // show one.
        if (rewardVideoAd == null) {
            loadAd();
            return true;
        }

        // The field is cleared before showing, so the same ad is never shown twice and loadAd is
        // free to fetch a new one.
        TTRewardVideoAd ad = rewardVideoAd;
        rewardVideoAd = null;
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onRewardVerify(boolean rewardVerify) {
                if (rewardVerify) {
                    rewarded = true;
                }
            }

            @Override
            public void onAdClose() {
                // Closing, whether rewarded or not, starts the preload for the next call.
                loadAd();
            }
        });
        ad.showRewardVideoAd(activity);
        return false;
    }
}
