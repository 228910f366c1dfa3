/*
 * Ends the activity from the dialog's key listener on any key event, with no check of keyCode or
 * the action.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OnKeyFinisher implements DialogInterface.OnKeyListener {
    
    final LandingActivity activity;
    
    OnKeyFinisher(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        activity.finish();
        // A false result lets the dialog continue its normal processing of the same key event.
        return false;
    }
    
}
