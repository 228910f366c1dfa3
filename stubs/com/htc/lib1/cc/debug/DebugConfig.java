// Stand-in for HTC's library class com.htc.lib1.cc.debug.DebugConfig (whether the library logs).
package com.htc.lib1.cc.debug;

public class DebugConfig {
    public static final boolean enabled = com.htc.lib.debug.DebugFlags.DEBUG;
}
