/*
 * Click handler that forwards any click to the tab's onFooterConfirm; the clicked view is ignored.
 */
package com.htc.lucy.browsing;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final BrowsingNotesTab tab;
	RefreshClickListener(BrowsingNotesTab _tab) { tab = _tab;}
	@Override
	public void onClick(View v) {
		tab.onFooterConfirm();
	}
}
