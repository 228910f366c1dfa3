/*
 * Finishes the login window on any dialog button click; which is ignored, so every button this is
 * set on closes the window.
 */
package com.htc.lucy.account;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    
    final NotesLoginWindow window;

    FinishOnClickListener(NotesLoginWindow window) {
        this.window = window;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        window.finish();
    }

}
