/*
 * Tells the eraser hit listener on the UI thread that the edit area was not updated, unless the
 * activity is finishing.
 */
package com.htc.lucy.editor;

class NotUpdatedRunnable implements Runnable {
	final FlattenCallback owner;

	NotUpdatedRunnable(FlattenCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.owner.owner.owner.owner.activity.isFinishing())
			owner.owner.owner.owner.callback.onHit(false);
	}
}
