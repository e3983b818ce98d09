// Stand-in for the ByteDance ad SDK's express (banner) ad com.bytedance.sdk.openadsdk.TTNativeExpressAd
// (not served by any registry). The stand-in never loads one; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {
    View getExpressAdView();
}
