/*
 * Posted by SyncCheckRunnable; it turns off sync progress on the parent's host tab.
 */
package com.htc.lucy.browsing;

class DelayedSyncRunnable implements Runnable{
	final SyncCheckRunnable parent;
	DelayedSyncRunnable(SyncCheckRunnable parent){
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.host.showSyncProgress(false);
	}
}
