/*
 * Writes debug logs under the HtcThemeUtils tag, only when DebugConfig.enabled is set.
 */
package com.htc.lib1.cc.theme;

import android.util.Log;

import com.htc.lib1.cc.debug.DebugConfig;

class ThemeLog {

	public static void log(String msg) {
		logWithThrowable(msg, null);
	}
	
	public static void logWithThrowable(String msg, Throwable throwable) {
		if (DebugConfig.enabled) {
			Log.d("HtcThemeUtils", msg, throwable);
		}
	}
}
