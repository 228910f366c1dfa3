/*
 * Dialog button handler that closes the activity by calling finish, whichever button index is
 * reported.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final LandingActivity activity;

    FinishDialogListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
