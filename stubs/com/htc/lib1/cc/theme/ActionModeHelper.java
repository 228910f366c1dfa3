// Stand-in for HTC's library class com.htc.lib1.cc.theme.ActionModeHelper (paints an action mode's bar).
package com.htc.lib1.cc.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.View;

public class ActionModeHelper {
    public static void setBackground(Context context, ActionMode mode, Drawable background) {
        View custom = mode == null ? null : mode.getCustomView();
        if (custom != null) {
            custom.setBackground(background);
        }
    }

    /** setBackground() in the obfuscated build. */
    public static void a(Activity activity, ActionMode mode, Drawable background) {
        setBackground(activity, mode, background);
    }
}
