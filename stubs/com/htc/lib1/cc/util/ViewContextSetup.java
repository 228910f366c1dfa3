// Stand-in for HTC's library class com.htc.lib1.cc.util.ViewContextSetup (readies a context's theme for the library's views).
package com.htc.lib1.cc.util;

import android.content.Context;

public class ViewContextSetup {
    /** Makes sure the context's theme is created. */
    public static void prepare(Context context) {
        context.getTheme();
    }

    /** No theme packages are installed here, so the context keeps its own theme. */
    public static void configure(Context context) {
    }
}
