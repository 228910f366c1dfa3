/*
 * Dismiss listener for the new-notebook dialog; clears the tab's dismissDialogShowing flag so the
 * create menu item can open that dialog again.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

class NotebookDismissListener implements DialogInterface.OnDismissListener {
    final NotebookTab tab;
    NotebookDismissListener(NotebookTab _tab) { tab = _tab; }
    @Override
    public void onDismiss(DialogInterface dialog) {
        tab.dismissDialogShowing = false;
    }
}
