/*
 * Title click handler that unchecks the notebook title field if present, then notifies the tab of
 * a selection change.
 */
package com.htc.lucy.browsing;

import android.view.View;

class NotebookTitleClickListener implements View.OnClickListener {
	final BrowsingNotesTab tab;
	NotebookTitleClickListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(View v) {
		if (tab.titleView != null) {
			tab.onItemCheckChanged(tab.titleView, false);
		}
		tab.onSelectionChanged();
	}
	
}
