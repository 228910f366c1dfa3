/*
 * Click handler that, when the tab's list view is a LucyGridView, passes the search field to
 * setInterceptTouchEvent; with any other list view, or none, the click does nothing.
 */
package com.htc.lucy.browsing;

import android.view.View;
import android.widget.AutoCompleteTextView;

class GridTouchClickListener implements View.OnClickListener {
	final BrowsingNotesTab tab;
	final AutoCompleteTextView searchView;
	GridTouchClickListener(BrowsingNotesTab _tab, AutoCompleteTextView _searchView) { 
		tab = _tab; searchView = _searchView;
	}
	@Override
	public void onClick(View v) {
		if (tab.listView != null && tab.listView instanceof LucyGridView) {
			LucyGridView listView = (LucyGridView) tab.listView;
			listView.setInterceptTouchEvent(searchView);
		}
	}
	
}
