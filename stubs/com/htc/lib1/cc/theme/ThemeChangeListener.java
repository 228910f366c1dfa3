// Stand-in for HTC's library interface com.htc.lib1.cc.theme.ThemeChangeListener (a marker for theme listeners).
package com.htc.lib1.cc.theme;

public interface ThemeChangeListener {
}
