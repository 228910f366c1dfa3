// Stand-in for HTC's library class com.htc.lib1.cc.util.BarUtils (status and action bar heights).
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.TypedArray;

public class BarUtils {
    /** The action bar height, plus the status bar height when withStatusBar is true. */
    public static int getTopBarHeight(Context context, boolean withStatusBar) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        if (withStatusBar) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                height += context.getResources().getDimensionPixelSize(id);
            }
        }
        return height;
    }
}
