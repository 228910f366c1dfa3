/*
 * Negative-button handler for CloudShareDialog that closes the dialog without changing any stored
 * setting.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class CancelClickListener implements
DialogInterface.OnClickListener {
    final CloudShareDialog owner;
    CancelClickListener(CloudShareDialog owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
