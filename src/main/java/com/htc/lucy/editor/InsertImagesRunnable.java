/*
 * Inserts pasted images from the background thread that CollageHost starts. It enforces a combined
 * limit of 15 image and Zoe elements and picks an insertable area. It inserts any accompanying
 * HTML, then starts the image insert task on the UI thread.
 */
package com.htc.lucy.editor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

class InsertImagesRunnable implements Runnable {
	final CollageHost host;
	final ArrayList uris;
	final String html;

	InsertImagesRunnable(final CollageHost _host, final ArrayList<Uri> _uris,
			final String _html) {
		host = _host;
		uris = _uris;
		html = _html;
	}
	@Override
	public void run() {
		final int photoCount = host.activity.getImageElementCount()
				+ host.activity.getZoeElementCount();
		// For example, 12 existing elements plus 4 URIs makes 16, so nothing is inserted and only
		// a toast is posted.
		if (uris.size() + photoCount > 15) {
			Log.w("Lucy",
					"exceed image limit, current count:" + photoCount);
			host.activity.mHandler.post(new ImageLimitToastRunnable(this));
		} else {
			final String areaId = host.activity.mHelper
					.selectInsertableArea();
			// do not insert if the insert area is not found
			if (host.activity.mHelper
					.isSupportingInlineImage() && areaId == null) {
				Log.e("Lucy",
						"insert image error! (areaId is null)");
				return;
			}

			// An HTML insert failure is printed, and the image insert still goes ahead.
			try {
				if (!TextUtils.isEmpty(html)) {
					host.activity.mHelper.document.getEditingCommander()
							.insertHTML(html, true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			host.activity.runOnUiThread(new InsertImageTaskRunnable(this, areaId));
		}
	}
}
