/*
 * Dialog button handler that only dismisses the dialog it belongs to; the stored tab is not used
 * by the click.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
    CancelClickListener(BrowsingNotesTab _tab) { tab = _tab; }
	@Override
	public void onClick(DialogInterface dialog, int which) {		
		dialog.dismiss();
	}
}
