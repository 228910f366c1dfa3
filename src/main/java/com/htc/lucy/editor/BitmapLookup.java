/*
 * Bitmap loader that looks each key up in the editor helper's bitmap cache, and returns null when
 * the helper is not set.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

class BitmapLookup implements BitmapLoader2 {
	final LandingActivity activity;

	BitmapLookup(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public Bitmap loadBitmap(final String key) {
		Bitmap bitmap = activity.mHelper != null ?
				activity.mHelper.getCachedBitmap(key) : null;
		return bitmap;
	}
}
