package com.htc.lucy.pen;

import com.htc.lucy.util.Logger2;

/**
 * Log helpers of the pen engine; they follow the app's debug switch in Logger2.
 */
public class PenLog {

	public static void d(String tag, String msg) {
		Logger2.logDebug(tag, msg);
	}

	/** Calculation traces. */
	public static void c(String tag, String msg) {
		Logger2.logVerbose(tag, msg);
	}

	public static void log(String tag, String msg) {
		Logger2.logInfo(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Logger2.logDebug(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger2.logError(tag, msg);
	}

	public static void warning(String tag, String msg) {
		Logger2.logWarn(tag, msg);
	}
}
