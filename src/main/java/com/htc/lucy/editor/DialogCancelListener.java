/*
 * When a dialog is cancelled, tells the DeleteClickListener2 it holds to refresh its buttons; the
 * cancelled dialog itself is not used.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final DeleteClickListener2 dialog;

    DialogCancelListener(DeleteClickListener2 dialog) {
        this.dialog = dialog;
    }

    public void onCancel(DialogInterface dia) {
        this.dialog.refreshButtons();
    }
}
