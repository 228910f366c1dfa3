/*
 * Worker task that drops to background priority, then asks the tab for a partial sync.
 */
package com.htc.lucy.browsing;

class LoadNotesRunnable implements Runnable{

	final BrowsingNotesTab tab;
	LoadNotesRunnable(BrowsingNotesTab tab){
		this.tab = tab;
	}
	
	@Override
	public void run() {
		// setThreadPriority affects the calling thread, not the caller that posted this.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		tab.requestPartialSync();
	}
	
}
