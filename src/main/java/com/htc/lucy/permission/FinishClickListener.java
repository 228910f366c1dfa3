/*
 * Click handler for the permission screen's button: it calls NoteUtils.openAppSettings, then
 * finishes this activity and those below it that share its affinity.
 */
package com.htc.lucy.permission;

import android.view.View;

import com.htc.lucy.util.NoteUtils;

class FinishClickListener implements View.OnClickListener
{
    final PermissionActivity activity;

    FinishClickListener(PermissionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        NoteUtils.openAppSettings(activity);
        activity.finishAffinity();

    }
}
