/*
 * Handles the share-type choice list. It sets the tab's action type, shows the footer and sets the
 * selection title.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

import com.htc.lucy.R;

class ShareChoiceDialogListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	ShareChoiceDialogListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Item 0 selects image sharing and item 1 selects text. Any other index keeps the current
		// action type, but the footer and title are still updated.
		switch (which) {
		case 0:
			tab.setActionType(EditAction.SHARE_IMAGE);
			break;
		case 1:
			tab.setActionType(EditAction.SHARE_TEXT);
			break;
		}
		tab.showFooter();
		tab.selectionTitle = tab.getResources()
				.getString(R.string.select_share);
		tab.updateSelectionTitle();
	}
}
