// Stand-in for HTC's library class com.htc.lib1.cc.theme.ThemeKeyRegistry (the theme-key listeners and the context they belong to).
package com.htc.lib1.cc.theme;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;

class ThemeKeyRegistry {
    static Context context;
    static int userId;
    static final SparseArray<ArrayList<ThemeKeyListener>> listeners = new SparseArray<ArrayList<ThemeKeyListener>>();

    /** The key's name is the last segment of its uri. */
    static String keyTypeFromUri(Uri uri) {
        return uri == null ? null : uri.getLastPathSegment();
    }

    static void notifyPathChanged(boolean changed) {
        ThemeApplier.notifyThemeChanged(changed);
    }
}
