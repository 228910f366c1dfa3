/*
 * Finishes the held activity when run, so a close can be posted or passed as a callback.
 */
package com.htc.lucy.browsing;

class ActivityFinishRunnable implements Runnable {	
	final BrowsingMainActivity activity;
	
	ActivityFinishRunnable(BrowsingMainActivity pActivity) {
		activity = pActivity;
	}
	
	@Override
	public void run() {
		activity.finish();
	}	
}
