/*
 * Dialog button handler that requests READ_CALENDAR with request code 206, first marking the
 * activity as mid-request through mIsRequestingPermission.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class CalendarPermissionListener implements DialogInterface.OnClickListener {
    final LandingActivity activity;

    CalendarPermissionListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mIsRequestingPermission = true;
        NoteUtils.requestPermissions(activity, new String[]{"android.permission.READ_CALENDAR"}, 206);
    }
}
