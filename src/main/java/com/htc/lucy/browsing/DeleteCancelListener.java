/*
 * Dialog button handler that first dismisses its own dialog and then asks the tab to show dialog
 * 204, so the two are never shown together by this click.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener{
	final BrowsingNotesTab tab;
	DeleteCancelListener(BrowsingNotesTab _tab) { tab = _tab; }
	@Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        tab.showDialog(204);
    }
}
