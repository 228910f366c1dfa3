/*
 * Callback that PermissionActivity.onCreate passes to ThemeColorResolver. When onCompleted fires,
 * it reapplies the window's status bar tint and sets the action bar background for the current
 * orientation, skipping the background while actionBarHelper is null.
 */
package com.htc.lucy.permission;

import android.content.Context;

import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lucy.util.NoteUtils;

class ThemeFileCallback extends ThemeFileUtil.FileCallback
{
    final PermissionActivity activity;

    ThemeFileCallback(PermissionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo fileTask)
    {
        updateWindowTheme();
    }

    public void updateWindowTheme()
    {
        NoteUtils.setupStatusBarTint(activity.getWindow(), true);
        if (activity.actionBarHelper != null)
        {
            activity.actionBarHelper.a(NoteUtils.getActivityBackground(activity, activity.getResources().getConfiguration().orientation));
        }
    }
}
