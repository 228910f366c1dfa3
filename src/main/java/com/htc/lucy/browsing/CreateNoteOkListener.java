/*
 * Dialog button handler. It reads the typed title, stores it in the tab's searchQuery and creates
 * a group notebook with that text.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.htc.lucy.R;

class CreateNoteOkListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	CreateNoteOkListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is cast to com.htc.lib1.cc.widget.ab, so attaching this listener to another
		// dialog type throws ClassCastException.
		com.htc.lib1.cc.widget.ab input = (com.htc.lib1.cc.widget.ab) dialog;
		EditText v = (EditText) input.findViewById(R.id.Edit_NoteTitle);
		Editable editable = v.getText();
		tab.searchQuery = editable.toString();
		dialog.dismiss();
		tab.createGroupNotebook(tab.searchQuery);
	}
}
