/*
 * Posted by PermissionActivity.onResume to relaunch the screen. If needsRestart is set, it calls
 * ThemeColorResolver.b with 4 and clears the flag. It then finishes the activity and starts it
 * again with the same intent.
 */
package com.htc.lucy.permission;

import android.content.Intent;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

class RestartRunnable implements Runnable
{
    final PermissionActivity activity;

    RestartRunnable(PermissionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (AppConfig.debugMode)
        {
            Logger2.logDebug("Lucy", "PermissionActivity, Fontscale Changed or Theme Changed");
        }
        if (activity.needsRestart)
        {
            com.htc.lib1.cc.theme.ThemeColorResolver.b(activity, 4);
            activity.needsRestart = false;
        }
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}
