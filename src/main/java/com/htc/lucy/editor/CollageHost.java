/*
 * Paste listener backed by the landing activity. Key lookups go to the activity. A paste refreshes
 * the collage on the UI thread, but only while the collage editor exists and is editable. Pasted
 * URIs are inserted by an InsertImagesRunnable on a new thread.
 */
package com.htc.lucy.editor;

import android.net.Uri;

import com.htc.doc.layoutEngine.api.PasteListener;

import java.util.ArrayList;

class CollageHost implements PasteListener {
	final LandingActivity activity;

	CollageHost(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public int resolveId(String key) {
		return activity.lookupKey(key);
	}

	@Override
	public void onPaste() {
		if (activity.mCollageEditor != null
				&& activity.mCollageEditor.isEditable()) {
			activity.runOnUiThread(new CollageRefreshRunnable(this));
		}
	}

	@Override
	public void onPasteUris(ArrayList<Uri> uris, String key) {
		Thread thread = new Thread(
				new InsertImagesRunnable(this, uris, key));
		thread.start();
	}
}
