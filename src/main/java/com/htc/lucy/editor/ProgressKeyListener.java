/*
 * Key handler for the activity's progress dialog: Back dismisses and clears mProgressDialog and
 * finishes the activity, Search is swallowed, and other keys pass through.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener {
    final LandingActivity activity;

    ProgressKeyListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Returning true consumes the key, so the dialog's default handling of it does not run.
        boolean handled = true;
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            if (activity.mProgressDialog != null)
            {
                activity.mProgressDialog.dismiss();
                activity.mProgressDialog = null;
            }
            activity.finish();
        }
        else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            // consumed, nothing else to do
        }
        else {
            handled = false;
        }
        return handled;
    }
}
