/*
 * Finishes the held activity whenever run, so that finishing can be posted or passed as a
 * callback.
 */
package com.htc.lucy.browsing;

class FinishActivityRunnable implements Runnable {
	final BrowsingMainActivity activity;
	
	FinishActivityRunnable(BrowsingMainActivity pActivity) {
		activity = pActivity;
	}
	
	@Override
	public void run() {
		activity.finish();
	}
}
