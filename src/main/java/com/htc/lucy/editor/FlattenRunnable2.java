/*
 * Flattens in change mode with the hit test's flags array and hands the outcome to a
 * FlattenCallback.
 */
package com.htc.lucy.editor;

class FlattenRunnable2 implements Runnable {
	final EraserSelectRunnable owner;

	FlattenRunnable2(EraserSelectRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.owner.activity.doFlatten(FlattenMode.FLATTEN_CHANGEMODE,
				owner.owner.flags, true, new FlattenCallback(this));
	}
}
