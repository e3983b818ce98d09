/*
 * Listens for Orange configuration updates and overwrites the shared AccsConfig.whitelist with the
 * comma-separated accs_whitelist value from arch_common_config.
 */
package com.youku.httpcommunication;

import android.text.TextUtils;

import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListenerV1;

class ConfigUpdateListener implements OrangeConfigListenerV1 {

    final NetworkHelper$1 networkHelper;

    ConfigUpdateListener(NetworkHelper$1 networkHelper) {
        this.networkHelper = networkHelper;
    }

    @Override
    public void onConfigUpdate(String groupName, boolean fromCache) {
        // The default string is the default whitelist joined with commas, so splitting it back
        // yields the same entries.
        AccsConfig.whitelist = OrangeConfig.getInstance()
                .getConfig("arch_common_config", "accs_whitelist", TextUtils.join(",", AccsConfig.defaultWhitelist)).split(",");
    }
}
