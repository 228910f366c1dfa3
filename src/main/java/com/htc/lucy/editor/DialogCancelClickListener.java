/*
 * Handles the dialog's negative button the same way CancelDialogListener handles a cancel: forget
 * the dialog, clear busy so the footer accepts taps again, and redraw the footer buttons.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    DialogCancelClickListener(DeleteClickListener owner_) {
        owner = owner_;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.layer._dialog = null;
        if (owner.layer._context != null) {
            owner.layer._context.busy = false;
            owner.refreshFooterButtons();
        }
    }
}
