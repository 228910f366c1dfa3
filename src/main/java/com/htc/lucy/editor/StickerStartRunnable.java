/*
 * Starts the current sticker block on the editor parent with the snapshotted view state, off the
 * UI thread, and reports through StickerStartCallback.
 */
package com.htc.lucy.editor;

class StickerStartRunnable implements Runnable {
	final MaskQueryCallback owner;
	final WebViewState block;

	StickerStartRunnable(MaskQueryCallback owner, WebViewState block) {
		this.owner = owner;
		this.block = block;
	}

	@Override
	public void run() {
		owner.owner.owner.activity.mEditorParent.start(owner.owner.owner.activity.mCurStickerBlockId,
				block, new StickerStartCallback(this));
	}
}
