/*
 * Re-checks the action bar search field on the tab and, for a grid list view, routes touch
 * interception to that field.
 */
package com.htc.lucy.browsing;

import android.widget.AutoCompleteTextView;

class InterceptTouchRunnable implements Runnable {
	final BrowsingNotesTab tab;
	InterceptTouchRunnable(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void run() {
		// v stays null when there is no action bar search, and null is still passed on to both
		// calls.
		AutoCompleteTextView v = null;
		if(tab.actionBarSearch != null)
			v = tab.actionBarSearch.getAutoCompleteTextView();
		tab.onItemCheckChanged(v, true);
		if(tab.listView!= null && tab.listView instanceof LucyGridView){
			((LucyGridView)tab.listView).setInterceptTouchEvent(v);
		}
	}
	
}
