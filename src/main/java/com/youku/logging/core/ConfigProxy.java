/*
 * Reads string settings by namespace and key, trying OrangeConfig when its class can be loaded and
 * otherwise a fallback proxy. When neither is used, defVal comes back unchanged.
 */
package com.youku.logging.core;

import com.taobao.orange.OrangeConfig;

public class ConfigProxy {
	private static boolean orangeAvailable = false;

	static {
		// Probes once, at class load, whether the OrangeConfig class exists, so getConfig can skip
		// it instead of failing.
		try {
			Class.forName("com.taobao.orange.OrangeConfig");
			orangeAvailable = true;
		} catch (ClassNotFoundException e) {
			orangeAvailable = false;
		}
	}

	private ConfigFallback fallbackProxy;

	public static ConfigProxy getInstance() {
		return ConfigProxyHolder.instance;
	}

	ConfigProxy() {
	}

	public String getConfig(String namespace, String key, String defVal) {
		PlayerLog.debug("OrangeConfigProxy", "getConfig, namespace=" + namespace + ", key=" + key + ", defVal=" + defVal);

		if (orangeAvailable) {
			defVal = OrangeConfig.getInstance().getConfig(namespace, key, defVal);
			PlayerLog.debug("OrangeConfigProxy", "getConfig from orange, val=" + defVal);
		} else if (fallbackProxy != null) {
			defVal = fallbackProxy.getConfig(namespace, key, defVal);
			PlayerLog.debug("OrangeConfigProxy", "getConfig from proxy, val=" + defVal);
		}

		return defVal;
	}
}
