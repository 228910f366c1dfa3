/*
 * Finishes the login window once its dialog is dismissed, so the window closes however the dialog
 * goes away.
 */
package com.htc.lucy.account;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    
    final NotesLoginWindow window;

    FinishOnDismissListener(NotesLoginWindow window) {
        this.window = window;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        window.finish();
    }

}
