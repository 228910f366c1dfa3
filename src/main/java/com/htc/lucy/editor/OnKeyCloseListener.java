/*
 * Finishes the activity on every key event the dialog receives, whatever the key and whether it is
 * a press or a release.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OnKeyCloseListener implements DialogInterface.OnKeyListener {
    
    final LandingActivity activity;
    
    OnKeyCloseListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        activity.finish();
        // Returning false reports the key as unhandled, so the dialog's own key handling still
        // runs.
        return false;
    }

};
