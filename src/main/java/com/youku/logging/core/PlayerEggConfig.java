/*
 * Loads player switches once from the player_egg shared preferences, and only when init runs with
 * NativePlayerConfig.context set. A system property can force the player_load_so flag on. Until
 * init succeeds, the boolean getters log an error and return false, so init must run first.
 */
package com.youku.logging.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.youku.nativeplayer.NativePlayerConfig;
import com.youku.uplayer.LogTag;

public class PlayerEggConfig {
	private SharedPreferences prefs;
	private String decodeType = "player_decode_default";
	private boolean isInitData = false;
	private boolean loadSoFromSD;
	private boolean useH265;

	PlayerEggConfig() {
	}

	public void init() {
		PlayerLog.debug(LogTag.TAG_PLAYER, "PlayerEgg init --> Profile.mContext != null :" + (NativePlayerConfig.context != null) + " / isInitData :" + isInitData);
		// After a successful load this does nothing, so later preference changes are not read
		// again.
		if (NativePlayerConfig.context != null && !isInitData) {
			// API levels from GINGERBREAD up use multi-process mode, so values written by another
			// process can be read.
			prefs = NativePlayerConfig.context.getSharedPreferences("player_egg",
					isSdkSupported() ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);

			if (prefs != null) {
				decodeType = prefs.getString("player_decode", "player_decode_default");
				loadSoFromSD = prefs.getBoolean("player_load_so", false);

				// A value of 1 forces loadSoFromSD on whatever the preference says. The helper
				// returns the default 0 when the property cannot be read.
				int supportLoadFlag = SystemPropertiesHelper.getInt("debug.youkuplayer.nativeload", 0);
				if (supportLoadFlag == 1) {
					loadSoFromSD = true;
				}

				useH265 = prefs.getBoolean("player_use_h265", false);
				// Set only inside the non-null prefs branch, so a failed lookup leaves init able
				// to run again.
				isInitData = true;

				PlayerLog.debug(LogTag.TAG_PLAYER, "PlayerEgg init --> player_decode :" + decodeType + " / player_load_so :" + loadSoFromSD);
			}
		}
	}

	public static PlayerEggConfig getInstance() {
		return PlayerEggHolder.instance;
	}

	public boolean isLoadSoFromSd() {
		if (!isInitData) {
			PlayerLog.error(LogTag.TAG_PLAYER, "PlayerEgg isLoadSoFromSD --> is not init data.");
			return false;
		}
		return loadSoFromSD;
	}

	public boolean isUseH265() {
		if (!isInitData) {
			PlayerLog.error(LogTag.TAG_PLAYER, "PlayerEgg useH265 --> is not init data.");
			return false;
		}
		return useH265;
	}

	private static boolean isSdkSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

}
