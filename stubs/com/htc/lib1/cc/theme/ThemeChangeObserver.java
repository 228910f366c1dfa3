// Stand-in for HTC's library interface com.htc.lib1.cc.theme.ThemeChangeObserver (told when a theme category changes).
// a(int) is the obfuscated build's name; implementers override whichever of the three names they use.
package com.htc.lib1.cc.theme;

public interface ThemeChangeObserver {
    default void a(int type) {
        onThemeChange(type);
        onThemeChanged(type);
    }

    default void onThemeChange(int type) {
    }

    default void onThemeChanged(int type) {
    }
}
