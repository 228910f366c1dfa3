// Stand-in for HTC's library class com.htc.lib.debug.DebugFlags (whether the build is a debug build).
package com.htc.lib.debug;

public class DebugFlags {
    public static final boolean DEBUG = false;
}
