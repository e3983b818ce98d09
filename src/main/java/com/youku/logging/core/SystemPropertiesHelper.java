/*
 * Reads Android system properties by reflection on android.os.SystemProperties, resolving the
 * class and its methods once and caching them in static fields.
 */
package com.youku.logging.core;

import java.lang.reflect.Method;

public class SystemPropertiesHelper {

	private static Class<?> systemPropertiesClass = null;
	private static Method getMethod = null;
	private static Method setMethod = null;
	private static Method getIntMethod = null;
	
	private static void initReflection() {
		try {
			// Returns early once the class is resolved. If Class.forName fails, the class stays
			// null and the next call tries again.
			if(systemPropertiesClass != null) {
				return;
			}

			systemPropertiesClass = Class.forName("android.os.SystemProperties");
			getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
			setMethod = systemPropertiesClass.getDeclaredMethod("set", String.class,
					String.class);
			getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt",
					String.class, int.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getInt(String key, int def) {
		initReflection();
		int result = def;
		try {
			// The invoked method is static, so the first argument is ignored. If reflection setup
			// failed, the null method throws, the catch logs it, and def is returned.
			result = (Integer) getIntMethod.invoke(systemPropertiesClass, key, def);
		} catch(java.lang.Exception e) {
			PlayerLog.debug("SystemUtils", "get key " + key + " failed ");
		}
		
		return result;
	}
}
