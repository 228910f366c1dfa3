/*
 * Click handler for the search clear control. It unchecks the search field if present, then
 * notifies the tab of a selection change.
 */
package com.htc.lucy.browsing;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
	final BrowsingNotesTab tab;
	SearchClearClickListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(View v) {
		if (tab.actionBarSearch != null) {
			tab.onItemCheckChanged(tab.actionBarSearch.getAutoCompleteTextView(), false);
		}
		tab.onSelectionChanged();
	}
	
}
