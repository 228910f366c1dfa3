/*
 * Confirm handler that shows a progress dialog and starts ungrouping the tab's checked items;
 * UngroupCallback dismisses that dialog when the task completes.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

import com.htc.lucy.R;

class UngroupClickListener implements android.content.DialogInterface.OnClickListener{
	final BrowsingNotesTab tab;
	UngroupClickListener(BrowsingNotesTab _tab) { tab = _tab;}
	@Override
	public void onClick(DialogInterface dialog, int which) {		
        com.htc.lib1.cc.app.ProgressDialog progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(tab.activity, "", tab.getResources().getString(R.string.saving_note_processing_prompt), false);
        tab.noteData.ungroupNotes(tab.toIntArray(tab.checkedItems), new UngroupCallback(this, progressDialog));
	}
}
