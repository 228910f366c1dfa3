/*
 * Quits the screen by finishing the activity on a dialog button click, without checking which
 * button was pressed.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnClickQuitListener implements DialogInterface.OnClickListener {
    
    final LandingActivity activity;
    
    OnClickQuitListener(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

};
