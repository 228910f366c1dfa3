/*
 * Wraps android.util.Log so that output happens only when enabled, which copies
 * AppConfig.debugMode at class load. logDebugForce is the one method that always writes.
 */
package com.htc.lucy.util;

import android.util.Log;

public class Logger2 {

	static boolean enabled = AppConfig.debugMode;
	static long startTime = 0;

	public static void logDebug(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}

	public static void logDebugForce(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		if (enabled)
			Log.e(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void logVerbose(String tag, String msg) {
		if (enabled)
			Log.v(tag, msg);
	}

	public static void logWarn(String tag, String msg) {
		if (enabled)
			Log.w(tag, msg);
	}
	
	public static void logErrorThrowable(String tag, String msg, Throwable exception) {
		if (enabled)
			Log.e(tag, msg, exception);
	}
}
