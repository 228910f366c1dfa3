/*
 * Finishes whichever activity hosts the held fragment, looked up at the moment it runs.
 */
package com.htc.lucy.browsing;

class FinishFragmentRunnable implements Runnable {
	final BrowsingFragment fragment;
	FinishFragmentRunnable(BrowsingFragment pFragment) {
		fragment = pFragment;
	}
	
	@Override
	public void run() {
		fragment.getActivity().finish();
	}	
}
