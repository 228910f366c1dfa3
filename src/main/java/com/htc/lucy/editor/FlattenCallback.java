/*
 * Receives the flatten result flags on the flatten thread and answers the eraser hit listener
 * through a runnable on the UI thread.
 */
package com.htc.lucy.editor;

class FlattenCallback implements BoolArrayCallback {
	final FlattenRunnable2 owner;

	FlattenCallback(FlattenRunnable2 owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(boolean[] result) {
		// The flags are indexed by EditResult ordinal; when the update fails, NotUpdatedRunnable
		// reports false.
		if (!result[EditResult.UPDATE_EDIT_AREA_SUCCESS.ordinal()]) {
			owner.owner.owner.owner.activity.runOnUiThread(new NotUpdatedRunnable(this));
		} else {
			try {
				owner.owner.owner.owner.activity.freeDrawReEdit(owner.owner.hit.element, false);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {	
				// Placed in finally, so the listener is still answered when freeDrawReEdit throws.
				owner.owner.owner.owner.activity.runOnUiThread(new FlattenDoneRunnable(this, result));
			}
		}
	}
}
