/*
 * No-op cancel listener for dialogs where cancelling needs no follow-up action.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
    final LandingActivity activity;

    EmptyCancelListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // do nothing
    }

}
