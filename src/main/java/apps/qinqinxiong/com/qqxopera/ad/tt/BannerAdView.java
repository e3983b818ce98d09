/*
 * Loads one express banner from the ad SDK into this frame each time refresh is called. refresh
 * first checks that ads are on and the SDK is initialised, then requests a banner. The load
 * listener either puts the first returned ad's view in the frame and shows it, or hides the frame.
 */
package apps.qinqinxiong.com.qqxopera.ad.tt;

import android.content.Context;
import android.widget.FrameLayout;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Banner holder. refresh loads a new banner and shows it; without an ad the view is hidden, and
 * the player refreshes a hidden banner the next time it asks for one.
 */
public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context) {
        super(context);
    }

    public void refresh() {
        // Both the config switch and the SDK init must pass; otherwise no request is made and the
        // view stays hidden.
        if (!AppConfig.adEnable || !App.getAppInstance().initTTAd()) {
            setVisibility(GONE);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        TTAdSdk.getAdManager().createAdNative(getContext()).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                setVisibility(GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as a failed load and hides the frame, as onError
                // does.
                if (ads == null || ads.isEmpty()) {
                    setVisibility(GONE);
                    return;
                }
                // Clearing first keeps a single banner in the frame after repeated refreshes.
                removeAllViews();
                addView(ads.get(0).getExpressAdView());
                setVisibility(VISIBLE);
            }
        });
    }
}
