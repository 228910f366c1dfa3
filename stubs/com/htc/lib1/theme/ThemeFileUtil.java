// Stand-in for HTC's library class com.htc.lib1.theme.ThemeFileUtil: copies a theme's files into the app's folder
// (here: prepares the folder) and reports back on the main thread.
package com.htc.lib1.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class ThemeFileUtil {
    static final String PREFS = "theme_file_util";

    public abstract static class FileCallback {
        public abstract void onCompleted(Context context, ThemeFileTaskInfo info);
    }

    public static class ThemeFileTaskInfo {
        boolean copyFileSuccess;
        String appLocalThemePath;
        long timeCost;

        public boolean isCopyFileSuccess() {
            return copyFileSuccess;
        }

        public String getAppLocalThemePath() {
            return appLocalThemePath;
        }

        public long getTimeCost() {
            return timeCost;
        }
    }

    public static class ThemeFile {
        public static final ThemeFile CResources = new ThemeFile("CResources");

        final String name;

        ThemeFile(String name) {
            this.name = name;
        }
    }

    /** Whether the applied theme of the category changed since the flag was last cleared. */
    public static boolean isAppliedThemeChanged(Context context, int category) {
        return prefs(context).getBoolean("changed_" + category, false);
    }

    public static void clearAppliedThemeChanged(Context context, int category) {
        prefs(context).edit().putBoolean("changed_" + category, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void copyThemeFilesAsync(final Context context, final FileCallback callback, ThemeFile... files) {
        final long start = System.currentTimeMillis();
        final ThemeFileTaskInfo info = new ThemeFileTaskInfo();
        File dir = context.getDir("theme", Context.MODE_PRIVATE);
        info.appLocalThemePath = dir.getAbsolutePath();
        info.copyFileSuccess = dir.isDirectory();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                info.timeCost = System.currentTimeMillis() - start;
                if (callback != null) {
                    callback.onCompleted(context, info);
                }
            }
        });
    }
}
