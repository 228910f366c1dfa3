/*
 * Calls activity.finish() from a dialog's cancel event, so a cancelled dialog also ends the
 * activity that owns it.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnCancelFinisher implements DialogInterface.OnCancelListener {
    
    final LandingActivity activity;
    
    OnCancelFinisher(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
    
}
