// Stand-in for HTC's library class com.htc.config.util.ConfigChangeHelper (font-scale helpers); a(...)/b(...) are the
// obfuscated build's names for the same calls.
package com.htc.config.util;

import android.app.Activity;
import android.content.res.Configuration;

public class ConfigChangeHelper {
    public static final String CHANGE_ACTION = "com.htc.intent.action.CONFIGURATION_CHANGED";
    public static final String CHANGE_CATEGORY = "com.htc.intent.category.THEME";

    /** Applies the system font scale to the activity's resources. */
    public static void applyFontScale(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        config.fontScale = android.provider.Settings.System.getFloat(activity.getContentResolver(),
                android.provider.Settings.System.FONT_SCALE, config.fontScale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    public static void applyConfiguration(Activity activity) {
        applyFontScale(activity);
    }

    /** Whether the system font scale differs from the given one. */
    public static boolean isFontScaleChanged(Activity activity, float fontScale) {
        float current = android.provider.Settings.System.getFloat(activity.getContentResolver(),
                android.provider.Settings.System.FONT_SCALE, activity.getResources().getConfiguration().fontScale);
        return current != fontScale;
    }

    /** applyFontScale(). */
    public static void b(Activity activity) {
        applyFontScale(activity);
    }

    /** isFontScaleChanged(). */
    public static boolean a(Activity activity, float fontScale) {
        return isFontScaleChanged(activity, fontScale);
    }
}
