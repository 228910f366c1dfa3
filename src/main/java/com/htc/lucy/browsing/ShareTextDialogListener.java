/*
 * Share dialog handler for text only. Item 0 selects SHARE_TEXT, and the footer and selection
 * title are updated for any item.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

import com.htc.lucy.R;

class ShareTextDialogListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	ShareTextDialogListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Any item other than 0 leaves the action type unchanged.
		switch (which) {
		case 0:
			tab.setActionType(EditAction.SHARE_TEXT);
			break;
		default:
			break;
		}
		tab.showFooter();
		tab.selectionTitle = tab.getResources().getString(R.string.select_share);
		tab.updateSelectionTitle();
	}
}
