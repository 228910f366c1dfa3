/*
 * Removes the given image view from the editor parent and turns off the editor's drawing cache. It
 * does nothing if the image view, the parent or the editor view is null.
 */
package com.htc.lucy.editor;

import android.widget.ImageView;

class RemoveImageViewRunnable implements Runnable {
	final LandingActivity activity;
	final ImageView imageView;

	RemoveImageViewRunnable(final LandingActivity _activity,
			final ImageView _imageView) {
		activity = _activity;
		imageView = _imageView;
	}

	@Override
	public void run() {
		if (!(imageView == null || activity.mEditorParent == null || activity.mEditorView == null)) {
			activity.mEditorParent.removeView(imageView);
			activity.mEditorView.setDrawingCacheEnabled(false);
		}
	}
}
