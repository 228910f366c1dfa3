/*
 * Finishes the login window whenever the dialog it is attached to is cancelled, so the window does
 * not outlive its dialog.
 */
package com.htc.lucy.account;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    
    final NotesLoginWindow window;

    FinishOnCancelListener(NotesLoginWindow window) {
        this.window = window;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        window.finish();
    }

}
