/*
 * Reapplies the status bar tint and action bar background of LucyGeneralSettings once
 * ThemeFileUtil reports a theme file task complete; LucyGeneralSettings.onCreate hands an instance
 * to ThemeColorResolver.a.
 */
package com.htc.lucy.setting;

import android.content.Context;

import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lucy.util.NoteUtils;

class GeneralThemeFileCallback extends ThemeFileUtil.FileCallback {
    final LucyGeneralSettings settings;

    GeneralThemeFileCallback(LucyGeneralSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo taskInfo) {
        refreshTheme();
    }

    public void refreshTheme(){
        NoteUtils.setupStatusBarTint( settings.getWindow(), true );
        // mHtcActionbar stays null until GeneralSettingsFragment.onCreate finds an action bar, and
        // it may never be set.
        if(settings.mHtcActionbar!=null) {
            settings.mHtcActionbar.a(NoteUtils.getActivityBackground(settings, settings.getResources().getConfiguration().orientation));
        }
    }
}
