// Stand-in for HTC's library class com.htc.lib1.cc.theme.ThemeApplier (applies a theme and tells ThemeColorResolver's observers).
package com.htc.lib1.cc.theme;

import android.content.Context;

class ThemeApplier {
    static void notifyThemeChanged(boolean changed) {
        if (changed) {
            ThemeColorResolver.notifyThemeChanged(1);
        }
    }

    static void applyTheme(Context context, int themeType, boolean needsReload, int flags) {
        ThemeColorResolver.applyTheme(context, themeType);
    }
}
