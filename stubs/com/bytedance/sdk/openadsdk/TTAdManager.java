// Stand-in for the ByteDance ad SDK's ad manager com.bytedance.sdk.openadsdk.TTAdManager (not served
// by any registry): hands out the loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
