/*
 * Finishes writing with the inserted bitmap, then turns long press on the editor parent back on
 * after LandingEditorListener.onInitialized turned it off.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

class EndWritingRunnable implements Runnable {
	final LandingEditorListener owner;
	final Bitmap bitmap;

	EndWritingRunnable(LandingEditorListener owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		owner.activity.endupWriting(bitmap);
		owner.activity.mEditorParent.setLongPressEnable(true);
	}
}
