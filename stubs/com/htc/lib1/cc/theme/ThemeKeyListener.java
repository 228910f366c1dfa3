// Stand-in for HTC's library interface com.htc.lib1.cc.theme.ThemeKeyListener (told when a theme key changes).
package com.htc.lib1.cc.theme;

interface ThemeKeyListener {
    void onThemeChanged(int type);
}
