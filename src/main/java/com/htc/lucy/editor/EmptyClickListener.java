/*
 * No-op click listener for dialog buttons that only need to close the dialog.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final LandingActivity activity;

    EmptyClickListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // do nothing
    }
}
