/*
 * Handles the block-removal dialog being cancelled without a button. It drops the layer's dialog
 * reference and, if a context still exists, clears busy and redraws the footer buttons.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {

    final DeleteClickListener owner;

    CancelDialogListener(DeleteClickListener owner_) {
        owner = owner_;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cleared even when the context is gone, so the layer never keeps a dismissed dialog.
        owner.layer._dialog = null;
        if (owner.layer._context != null) {
            owner.layer._context.busy = false;
            owner.refreshFooterButtons();
        }
    }
}
