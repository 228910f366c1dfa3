/*
 * List-dialog handler for picking a move target: which indexes the NoteRecord list shown in the
 * dialog, and the tab's checked items are moved into that record's notebook while a progress
 * dialog shows.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.NoteRecord;

import java.util.ArrayList;

class MoveNotebookClickListener implements DialogInterface.OnClickListener{
	final BrowsingNotesTab tab;
	final ArrayList items;
	MoveNotebookClickListener(BrowsingNotesTab _tab, ArrayList _items){ 
		tab = _tab;
		items = _items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int targetId = ((NoteRecord) items.get(which)).getId();
        final String notebookName = ((NoteRecord) items.get(which)).getTitle();
        com.htc.lib1.cc.app.ProgressDialog progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(tab.activity, "", tab.getResources().getString(R.string.saving_note_processing_prompt), false);
        // The chosen id goes in as both noteId and targetId of the callback. On a false return the
        // progress dialog is dismissed here; the list dialog is dismissed either way.
        if (!tab.noteData.moveNotesToBook(tab.toIntArray(tab.checkedItems), targetId, new MoveNotebookCallback(this, targetId, notebookName, progressDialog, targetId))) {
            progressDialog.dismiss();
        }
        dialog.dismiss();
	}
}
