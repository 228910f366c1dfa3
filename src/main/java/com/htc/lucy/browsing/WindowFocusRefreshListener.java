/*
 * Window focus listener that leaves the tab's updating state when focus returns with no network.
 */
package com.htc.lucy.browsing;

import android.view.ViewTreeObserver;

import com.htc.lucy.util.NoteUtils;

class WindowFocusRefreshListener implements ViewTreeObserver.OnWindowFocusChangeListener {
	final BrowsingNotesTab tab;
	WindowFocusRefreshListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus, or regaining it with a network, does nothing.
		if (hasFocus && !NoteUtils.isNetworkAvailable(tab.activity)) {
			// No network on regaining focus: leave the updating state
			tab.hideUpdatingState();
		}
	}
}
