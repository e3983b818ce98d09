/*
 * Static logging gate in front of LogFacade's logger. At class load,
 * NativePlayerConfig.useSystemLoader sets the level: true gives 5, which enables every flag, and
 * false gives 1, which enables only errors. Each method checks its flag, replaces a null message
 * with an empty string, and passes the message on with either the caller's tag or the shared
 * default tag.
 */
package com.youku.logging.core;

import com.youku.nativeplayer.NativePlayerConfig;

public class PlayerLog {
	public static boolean errorEnabled;
	public static boolean warnEnabled;
	public static boolean infoEnabled;
	public static boolean debugEnabled;
	public static boolean verboseEnabled;
	public static int logLevel;
	/**
	 * Default tag used by the overloads that take no tag. It is public and can be reassigned.
	 */
	public static String tag = "PLAYER";
	static {
		setDebugMode(NativePlayerConfig.useSystemLoader);
	}
	
	public static void setDebugMode(boolean isDebug) {
		// Each flag is on when the level exceeds its threshold, from 0 for error up to 4 for
		// verbose.
		logLevel = isDebug ? 5 : 1;
		verboseEnabled = logLevel > 4;
		debugEnabled = logLevel > 3;
		infoEnabled = logLevel > 2;
		warnEnabled = logLevel > 1;
		errorEnabled = logLevel > 0;
	}
	
	public static void verbose(String tag, String msg) {
		if (debugEnabled)
			LogFacade.getInstance().getLogger().verbose(tag, msg == null ? "" : msg);
	}
	
	public static void debug(String tag, String msg) {
		if (debugEnabled)
			LogFacade.getInstance().getLogger().debug(tag, msg == null ? "" : msg);
	}
	
	public static void debug(String tag, String msg, Throwable throwable) {
		if (debugEnabled)
			LogFacade.getInstance().getLogger().debug(tag, msg == null ? "" : msg, throwable);
	}
	
	public static void debug(String msg) {
		if (debugEnabled)
			LogFacade.getInstance().getLogger().debug(PlayerLog.tag, msg == null ? "" : msg);
	}
	public static void error(String tag, String msg) {
		if (errorEnabled)
			LogFacade.getInstance().getLogger().error(tag, msg == null ? "" : msg);
	}
	
	public static void error(String tag, String msg, Throwable throwable) {
		if (errorEnabled)
			LogFacade.getInstance().getLogger().error(tag, msg == null ? "" : msg, throwable);
	}
	
	public static void error(String msg) {
		if (errorEnabled)
			LogFacade.getInstance().getLogger().error(PlayerLog.tag, msg == null ? "" : msg);
	}
	public static void error(String msg, Throwable throwable) {
		if (errorEnabled)
			LogFacade.getInstance().getLogger().error(PlayerLog.tag, msg == null ? "" : msg, throwable);
	}
}
