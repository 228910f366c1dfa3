/*
 * Reapplies theme-dependent chrome when a theme file load completes. It tints the status bar and,
 * when an action bar exists, resets the bar's background. applyActionBarTheme can also be called
 * on its own.
 */
package com.htc.lucy.editor;

import android.content.Context;

import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lucy.util.NoteUtils;

class ThemeFileLoadCallback extends ThemeFileUtil.FileCallback {
    final LandingActivity activity;

    ThemeFileLoadCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo info) {
        applyActionBarTheme();
    }

    public void applyActionBarTheme() {
        NoteUtils.setupStatusBarTint(activity.getWindow(), true);
        if (activity.mActionBar != null) {
            // The background is picked from the current configuration orientation, so calling this
            // again after a rotation picks the matching one.
            activity.mActionBar.updateBackground(NoteUtils.getActivityBackground(activity, activity.getResources().getConfiguration().orientation));
        }
    }
}
