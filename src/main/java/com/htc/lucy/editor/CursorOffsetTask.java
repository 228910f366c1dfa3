/*
 * Reads the helper's scroll position off the UI thread, then posts a ScrollToCursorTask carrying
 * it to the activity handler.
 */
package com.htc.lucy.editor;

class CursorOffsetTask implements Runnable {

	final DocLoadCallback owner;

	CursorOffsetTask(DocLoadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int offset = owner.activity.mHelper.getScrollPosition();
		owner.activity.mHandler.post(new ScrollToCursorTask(this, offset));
	}

}
