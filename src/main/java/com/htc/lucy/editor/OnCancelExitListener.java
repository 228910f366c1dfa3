/*
 * Closes the activity by calling finish() when its dialog is cancelled, so cancelling the dialog
 * also ends the screen.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnCancelExitListener implements DialogInterface.OnCancelListener {
    
    final LandingActivity activity;
    
    OnCancelExitListener(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
    
};
