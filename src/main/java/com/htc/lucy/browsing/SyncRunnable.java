/*
 * Requests a note sync through the held fragment when run, and serves as the sync callback given
 * to the open dialog.
 */
package com.htc.lucy.browsing;

class SyncRunnable implements Runnable {
	final BrowsingFragment fragment;
	SyncRunnable(BrowsingFragment pFragment) {
		fragment = pFragment;
	}
	
	@Override
	public void run() {
		fragment.requestNoteSync();
	}	
}
