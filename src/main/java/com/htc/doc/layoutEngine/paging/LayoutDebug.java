package com.htc.doc.layoutEngine.paging;

import com.htc.lib.debug.DebugFlags;

/**
 * Holds the layout debugging switch as a compile-time constant.
 */
public class LayoutDebug {

	// Layout debugging stays off regardless of the global debug flag.
	public static final boolean ENABLED = DebugFlags.DEBUG && false;
}
