/*
 * Exposes strings, date formatting, a theme color, layout direction and a feature flag to the
 * editor page's JavaScript. Keys map to app resource ids through the helper's lookupAppValue, and
 * the string is then read from the context's resources.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.htc.doc.layoutEngine.api.Localizator;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

class LocalizedStringBridge implements Localizator {
    final Context context;
    final EditorHelper helper;

    LocalizedStringBridge(EditorHelper owner, Context ctx) {
        helper = owner;
        context = ctx;
    }

    @JavascriptInterface
    @Override
    public String lookup(String key) {
        int id = helper.lookupAppValue(key);
        try {
            // Null is returned when there is no context or when the lookup or resource read
            // throws.
            if (context != null) {
                return context.getResources().getString(id);
            }
        } catch (Exception e) {
            if (AppConfig.debugMode)
                Log.e("Lucy", "Localizator lookup string id fail. "
                        + key);
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    @Override
    public String localizeDate(long timestamp) {
        return NoteUtils.formatDateTime(context, timestamp);
    }

    @JavascriptInterface
    @Override
    public String getThemeColor() {
        int rgb = NoteUtils.getThemeSizeSmall(helper.context);
        // The low 24 bits become #rrggbb: 0xFF3366CC yields "#3366cc", dropping the top byte.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = (rgb >> 0) & 0xFF;
        String result = String.format("#%02x%02x%02x", r, g, b);
        return result;
    }

    @JavascriptInterface
    @Override
    public boolean isRTL() {
        if (context != null) {
            // Without a context, the page is told the layout is left to right.
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else
            return false;
    }

    @JavascriptInterface
    public boolean isSupportZoePlay() {
        return AppConfig.supportsZoePlay;
    }
}
