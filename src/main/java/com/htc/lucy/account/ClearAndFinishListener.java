/*
 * Dialog button handler that leaves the login flow entirely whichever button was pressed, since
 * the which argument is ignored.
 */
package com.htc.lucy.account;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

/**
 * Opens the app settings and finishes the activity.
 */
class ClearAndFinishListener implements DialogInterface.OnClickListener{
    
    final NotesLoginWindow window;
    
    ClearAndFinishListener(NotesLoginWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoteUtils.openAppSettings(window);
        window.finish();
    }

}
