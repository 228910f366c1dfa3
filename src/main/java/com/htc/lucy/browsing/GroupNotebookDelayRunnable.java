package com.htc.lucy.browsing;

/**
 * Runs 300 ms after grouping finishes. It exits selection mode, reloads, scrolls to the top and
 * dismisses the dialog.
 */
class GroupNotebookDelayRunnable implements Runnable{
	final GroupNotebookCallback callback;
	GroupNotebookDelayRunnable(final GroupNotebookCallback callback) {this.callback = callback; }
	@Override
	public void run() {
		callback.tab.exitSelectionMode();
        callback.tab.unusedFlag = true;
        callback.tab.refreshUI2(); //update the list data
        if (callback.tab.listView != null) //scroll to the top of the list
        	callback.tab.listView.setSelection(0);
        callback.dialog.dismiss();
	}
}
