package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.content.Intent;

import com.htc.lucy.account.NotesLoginWindow;

/**
 * Any button opens NotesLoginWindow with request code REQUEST_LOGIN, which the result handler must match.
 */
class LoginDialogListener implements DialogInterface.OnClickListener {
    
    final LandingActivity activity;

    LoginDialogListener(LandingActivity activity) {
        this.activity = activity;
    }

    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, NotesLoginWindow.class);
        activity.startActivityForResult(i, LandingActivity.REQUEST_LOGIN);
    }
    
}
