// Stand-in for HTC's library class com.htc.config.theme.ConfigChangeHelper (theme-scale helpers).
package com.htc.config.theme;

import android.content.Context;

public class ConfigChangeHelper {
    /** No theme packages are installed here. */
    public static boolean isThemeEnabled(Context context) {
        return false;
    }

    /** Applies the scale to the font scale of the context's resources; true if it changed. */
    public static boolean applyThemeScale(Context context, float scale) {
        android.content.res.Configuration config = context.getResources().getConfiguration();
        if (config.fontScale == scale) {
            return false;
        }
        config.fontScale = scale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return true;
    }
}
