/*
 * Runs on the UI thread when no free-draw image is hit, and passes the flags' edit-area success
 * value to the listener unless the activity is finishing.
 */
package com.htc.lucy.editor;

class HitTestMissRunnable implements Runnable {
	final HitTestRunnable owner;

	HitTestMissRunnable(HitTestRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.owner.activity.isFinishing())
			owner.callback.onHit(owner.flags[EditResult.UPDATE_EDIT_AREA_SUCCESS.ordinal()]);
	}
}
