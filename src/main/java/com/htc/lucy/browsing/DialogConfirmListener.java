/*
 * Dialog button handler that leaves the tab's selection mode for whichever button was pressed.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	DialogConfirmListener(BrowsingNotesTab tab){
		this.tab = tab;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tab.exitSelectionMode();
	}
	
}
