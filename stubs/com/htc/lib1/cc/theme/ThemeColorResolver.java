// Stand-in for HTC's library class com.htc.lib1.cc.theme.ThemeColorResolver: theme colours from the context's theme,
// theme-change observers per category, theme file loading through ThemeFileUtil. The one-letter methods are the
// obfuscated build's names for the same calls.
package com.htc.lib1.cc.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Window;

import com.htc.lib1.theme.ThemeFileUtil;

import java.util.ArrayList;
import java.util.List;

public class ThemeColorResolver {
    static final SparseArray<List<ThemeChangeObserver>> observers = new SparseArray<List<ThemeChangeObserver>>();
    static final SparseArray<List<ThemeChangeListener>> listeners = new SparseArray<List<ThemeChangeListener>>();

    /** Colour keys: 1 = primary colour, 8 = background colour, others = accent colour. */
    public static int getThemeColor(Context context, int key) {
        int attr;
        switch (key) {
        case 1:
            attr = android.R.attr.colorPrimary;
            break;
        case 8:
            attr = android.R.attr.colorBackground;
            break;
        default:
            attr = android.R.attr.colorAccent;
            break;
        }
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static int getColor(Context context, int key) {
        return getThemeColor(context, key);
    }

    /** The theme's background picture for the key; null when no theme picture is installed. */
    public static Drawable getThemeDrawable(Context context, int key) {
        return null;
    }

    /** No theme packages are installed here, so the context keeps its own theme. */
    public static void applyTheme(Context context, int category) {
    }

    public static void applyTheme(Window window, int category) {
        applyTheme(window.getContext(), category);
    }

    public static void applyThemeResources(Context context, int category) {
        applyTheme(context, category);
    }

    public static void initTheme(Context context, int category) {
        applyTheme(context, category);
    }

    public static int resolve(Context context, int category) {
        applyTheme(context, category);
        return category;
    }

    public static void refreshTheme(Context context) {
        applyTheme(context, 0);
    }

    public static void reloadTheme(Activity activity, int category) {
        applyTheme(activity, category);
    }

    public static void updateTheme(Activity activity, int category) {
        applyTheme(activity, category);
    }

    public static void updateCommonResources(Context context) {
    }

    public static void updateConfiguration(Activity activity) {
    }

    public static void registerThemeChangeObserver(Context context, int type, ThemeChangeObserver observer) {
        List<ThemeChangeObserver> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<ThemeChangeObserver>();
            observers.put(type, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public static void unregisterThemeChangeObserver(int type, ThemeChangeObserver observer) {
        List<ThemeChangeObserver> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    public static void registerListener(Context context, int type, ThemeChangeListener listener) {
        List<ThemeChangeListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<ThemeChangeListener>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void unregisterListener(int type, ThemeChangeListener listener) {
        List<ThemeChangeListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Tells the observers and listeners of the type that its theme changed. */
    public static void notifyThemeChanged(int type) {
        List<ThemeChangeObserver> list = observers.get(type);
        if (list != null) {
            for (ThemeChangeObserver o : new ArrayList<ThemeChangeObserver>(list)) {
                o.a(type);
            }
        }
        List<ThemeChangeListener> others = listeners.get(type);
        if (others != null) {
            for (ThemeChangeListener l : new ArrayList<ThemeChangeListener>(others)) {
                if (l instanceof OnDialogResultListener) {
                    ((OnDialogResultListener) l).onDialogResult(type);
                }
            }
        }
    }

    // the obfuscated build's names

    /** initTheme(). */
    public static void a(Context context, int category) {
        initTheme(context, category);
    }

    /** refreshTheme(). */
    public static void a(Context context) {
        refreshTheme(context);
    }

    /** registerThemeChangeObserver(). */
    public static void a(Context context, int type, ThemeChangeObserver observer) {
        registerThemeChangeObserver(context, type, observer);
    }

    /** unregisterThemeChangeObserver(). */
    public static void a(int type, ThemeChangeObserver observer) {
        unregisterThemeChangeObserver(type, observer);
    }

    /** Copies the theme files if the applied theme changed, applies the theme, then calls back. */
    public static void a(Context context, int category, ThemeFileUtil.FileCallback callback) {
        new ThemeFileCopyHandler(callback, category, false, 0).checkAndAsyncThemeFiles(context, true);
    }

    /** reloadTheme(). */
    public static void b(Activity activity, int category) {
        reloadTheme(activity, category);
    }
}
