/*
 * Delayed step of a move made from the root: leaves selection mode, sets the tab's unusedFlag,
 * then dismisses the callback's progress dialog.
 */
package com.htc.lucy.browsing;

class MoveNotebookDelayRunnable implements Runnable{
	final MoveNotebookCallback callback;
	MoveNotebookDelayRunnable(final MoveNotebookCallback callback){ this.callback = callback;}
	@Override
	public void run() {
		callback.parent.tab.exitSelectionMode();
		callback.parent.tab.unusedFlag = true;
		callback.dialog.dismiss();
	}
}
