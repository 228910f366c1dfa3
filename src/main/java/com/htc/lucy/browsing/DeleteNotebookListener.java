/*
 * Confirm-button handler for the notebook delete prompt; a click runs deleteSelectedNotes on the
 * notebook tab, whatever button index arrives.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

class DeleteNotebookListener implements DialogInterface.OnClickListener {
	final NotebookTab tab; 
	DeleteNotebookListener(NotebookTab tab)  { this.tab = tab; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		tab.deleteSelectedNotes();
	}
}
