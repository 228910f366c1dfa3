/*
 * Observer that PermissionActivity passes to ThemeColorResolver; when its callback receives 0 or
 * 1, it sets the activity's needsRestart flag, which onResume later checks.
 */
package com.htc.lucy.permission;

import com.htc.lib1.cc.theme.ThemeChangeObserver;

class ConfigChangeListener implements ThemeChangeObserver
{
    final PermissionActivity activity;

    ConfigChangeListener(PermissionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(int themeColorId)
    {
        if (themeColorId == 1 || themeColorId == 0)
        {
            activity.needsRestart = true;
        }
    }
}
