/*
 * Ends the activity with finish() as soon as the dialog reports a cancel, such as one from the
 * back key.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnCancelQuitListener implements DialogInterface.OnCancelListener {
    
    final LandingActivity activity;
    
    OnCancelQuitListener(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

};
