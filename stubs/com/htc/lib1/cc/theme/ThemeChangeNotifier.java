// Stand-in for HTC's library class com.htc.lib1.cc.theme.ThemeChangeNotifier (tells ThemeColorResolver's observers of a theme change).
package com.htc.lib1.cc.theme;

class ThemeChangeNotifier {
    static void notifyChanged(boolean changed) {
        if (changed) {
            ThemeColorResolver.notifyThemeChanged(1);
        }
    }
}
