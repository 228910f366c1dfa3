/*
 * Finishes the activity whenever its dialog is cancelled, for example with the back key, leaving
 * nothing else to run afterwards.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnCancelCloseListener implements DialogInterface.OnCancelListener {
    
    final LandingActivity activity;
    
    OnCancelCloseListener(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
    
};
