/*
 * Dialog button handler that reads the typed title, stores it in the tab's searchQuery and calls
 * createNotebook with it.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.htc.lucy.R;

class RenameOkListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	RenameOkListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog must be a com.htc.lib1.cc.widget.ab; any other type throws
		// ClassCastException.
		com.htc.lib1.cc.widget.ab input = (com.htc.lib1.cc.widget.ab) dialog;
		EditText v = (EditText) input.findViewById(R.id.Edit_NoteTitle);
		Editable editable = v.getText();
		tab.searchQuery = editable.toString();
		dialog.dismiss();
		tab.createNotebook(tab.searchQuery);

	}
}
