/*
 * Saves the collage editor's edits, passing false and true; CollageHost posts it to the UI thread
 * after a paste.
 */
package com.htc.lucy.editor;

class CollageRefreshRunnable implements Runnable {
	final CollageHost host;

	CollageRefreshRunnable(final CollageHost _host) {
		host = _host;
	}

	@Override
	public void run() {
		host.activity.mCollageEditor.saveEdits(false, true);
	}
}
