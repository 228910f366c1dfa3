/*
 * Finishes the given landing activity when run.
 */
package com.htc.lucy.editor;

class FinishRunnable implements Runnable {
	final LandingActivity activity;

	FinishRunnable(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
