/*
 * Shows a short toast with the image limit message; InsertImagesRunnable posts it to the activity
 * handler when a paste would exceed the limit.
 */
package com.htc.lucy.editor;

import android.widget.Toast;

import com.htc.lucy.R;

class ImageLimitToastRunnable implements Runnable {
	final InsertImagesRunnable parent;

	ImageLimitToastRunnable(final InsertImagesRunnable _parent) {
		parent = _parent;
	}

	@Override
	public void run() {
		Toast.makeText(parent.host.activity,
				R.string.landing_limit_images_msg,
				Toast.LENGTH_SHORT).show();
	}
}
