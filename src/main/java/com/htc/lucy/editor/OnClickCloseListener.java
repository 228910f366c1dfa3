/*
 * Finishes the activity when any button of its dialog is pressed; the button index passed as which
 * is ignored.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnClickCloseListener implements DialogInterface.OnClickListener {

    final LandingActivity activity;
    
    OnClickCloseListener(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

};
