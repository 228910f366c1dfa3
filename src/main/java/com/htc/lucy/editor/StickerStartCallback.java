/*
 * Moves the sticker start result back to the UI thread, where StickerFinishRunnable applies it.
 */
package com.htc.lucy.editor;

class StickerStartCallback implements ResultCallback {
	final StickerStartRunnable owner;

	StickerStartCallback(StickerStartRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(boolean result) {
		owner.owner.owner.owner.activity.runOnUiThread(new StickerFinishRunnable(this, result));
	}
}
