/*
 * Click handler that forwards any click to the tab's onFooterCancel, ignoring the clicked view.
 */
package com.htc.lucy.browsing;

import android.view.View;

class SecondClickListener implements View.OnClickListener {
	final BrowsingNotesTab tab;
   SecondClickListener(BrowsingNotesTab _tab) { tab = _tab;}
	@Override
	public void onClick(View v) {
		tab.onFooterCancel();
	}
   
}
