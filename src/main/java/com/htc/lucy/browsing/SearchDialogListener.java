/*
 * Dialog button handler that deletes the tab's selected notes for whichever button was pressed.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

class SearchDialogListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	SearchDialogListener(BrowsingNotesTab tab){
		this.tab = tab;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tab.deleteSelectedNotes();
	}
	
}
