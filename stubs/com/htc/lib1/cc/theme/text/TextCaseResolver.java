// Stand-in for HTC's library class com.htc.lib1.cc.theme.text.TextCaseResolver (whether labels are shown in upper case).
package com.htc.lib1.cc.theme.text;

import android.content.Context;

import java.util.Locale;

public class TextCaseResolver {
    /** Upper case suits scripts that have letter case. */
    public static boolean useUpperCase(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String lang = locale.getLanguage();
        return !("zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang));
    }
}
