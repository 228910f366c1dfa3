/*
 * Calls finish() on the activity for a click on any dialog button, whatever button index is passed
 * in.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnClickExitListener implements DialogInterface.OnClickListener {
    
    final LandingActivity activity;
    
    OnClickExitListener(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
    
};
