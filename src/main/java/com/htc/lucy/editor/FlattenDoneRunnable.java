/*
 * Passes the edit-area success flag from the flatten to the eraser hit listener on the UI thread,
 * and skips it while the activity is finishing.
 */
package com.htc.lucy.editor;

class FlattenDoneRunnable implements Runnable {
	final FlattenCallback owner;
	final boolean[] result;

	FlattenDoneRunnable(FlattenCallback owner, boolean[] result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {
		if (!owner.owner.owner.owner.owner.activity.isFinishing())
			owner.owner.owner.owner.callback.onHit(result[EditResult.UPDATE_EDIT_AREA_SUCCESS.ordinal()]);
	}
}
