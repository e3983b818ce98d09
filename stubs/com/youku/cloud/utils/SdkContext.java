// Stand-in for the Youku cloud SDK's context holder (com.youku.cloud.utils.SdkContext): the
// application that PlayerApplication holds.
package com.youku.cloud.utils;

import android.content.Context;

import com.youku.cloud.player.PlayerApplication;

public class SdkContext {

    public static Context getContext() {
        return PlayerApplication.getApplication();
    }
}
