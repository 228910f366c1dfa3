/*
 * Dialog button handler that dismisses the dialog for whichever button was pressed, with no other
 * effect.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	DialogDismissListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
