// Stand-in for HTC's library class com.htc.lib1.theme.ServerEnvironment (the theme keys and the applied theme of each;
// no theme service runs here, so no key has an applied theme).
package com.htc.lib1.theme;

import android.content.Context;

public class ServerEnvironment {
    public static final String TAG = "ThemeServer";
    static final String[] KEYS = { "full", "common", "status_bar", "navigation_bar", "wallpaper", "lockscreen",
            "icon", "sound", "category" };

    public static int getKeyCount() {
        return KEYS.length;
    }

    public static String getKey(int index) {
        return KEYS[index];
    }

    public static ThemeInfo getThemeInfo(Context context, int type, int userId) {
        return null;
    }
}
