/*
 * No-internet dialog button handler: it dismisses the dialog, flags the activity to show the
 * prompt again on resume, and opens the system settings screen.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.content.Intent;

class NoInternetDialogListener implements DialogInterface.OnClickListener {
    final LandingActivity activity;

    NoInternetDialogListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.mIsNeedShowNoInternetOnResume = true;
        Intent localIntent = new Intent("android.settings.SETTINGS");
        activity.startActivity(localIntent);
    }
}
