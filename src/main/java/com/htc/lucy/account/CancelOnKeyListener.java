/*
 * Key listener for the permission dialog: back cancels the permission check and closes the window
 * with automatic sync on, search is consumed, and other keys fall through.
 */
package com.htc.lucy.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelOnKeyListener implements DialogInterface.OnKeyListener {
    
    final NotesLoginWindow window;
    
    CancelOnKeyListener(NotesLoginWindow window) {
        this.window = window;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (window.mGetPermissionThread != null) {
                // Set before interrupting so PermissionCheckRunnable sees the cancellation and
                // skips starting the auth screen.
                window.mIsCancelByUser = true;
                window.mGetPermissionThread.interrupt();
            }
            // set automatical sync on
            window.finishAndSetAutomaticalSyncOn();
        } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            // consume the search key
        } else{
            // Returning false leaves every other key to the dialog's default handling.
            result = false;
        }

        return result;
    }

}
