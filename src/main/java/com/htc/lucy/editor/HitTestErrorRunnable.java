/*
 * Runs on the UI thread after the hit test throws, and passes the flags' edit-area success value
 * to the listener unless the activity is finishing.
 */
package com.htc.lucy.editor;

class HitTestErrorRunnable implements Runnable {
	final HitTestRunnable owner;

	HitTestErrorRunnable(HitTestRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.owner.activity.isFinishing())
			owner.callback.onHit(owner.flags[EditResult.UPDATE_EDIT_AREA_SUCCESS.ordinal()]);
	}
}
