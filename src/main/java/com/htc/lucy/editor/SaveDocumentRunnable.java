/*
 * Refreshes the helper's block element counts and logs the Zoe and image counts in debug mode. It
 * then hands the follow-up work to a SendDataRunnable on the UI thread. The hand-off happens even
 * when the helper is null.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.util.AppConfig;

class SaveDocumentRunnable implements Runnable {
	final LandingActivity activity;

	SaveDocumentRunnable(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void run() {
		final EditorHelper helper = activity.mHelper;
		if (helper != null) {
			helper.loadBlockElementCounts();
			if (AppConfig.debugMode) {
				Log.i("Lucy", "[LandingActivity] Zoe count:"
						+ activity.getZoeElementCount());
				Log.i("Lucy", "[LandingActivity] Image count:"
						+ activity.getImageElementCount());
			}
		}
		activity.runOnUiThread(new SendDataRunnable(this));
	}
}
