/*
 * Receives one page's rendered picture and hands it to a ShareRenderTask on a new thread, after
 * first setting the progress dialog to the one-based page number. A cancelled share or a null
 * picture only dismisses the dialog. If a path arrives instead of a picture, a load-failure toast
 * is shown and the dialog is cancelled.
 */
package com.htc.lucy.exporter;

import android.graphics.Picture;
import android.widget.Toast;

import com.htc.lucy.R;
import com.htc.lucy.util.ThumbnailListener;

class PictureHandler implements ThumbnailListener {

	PictureHandler(NoteShareController controller, int pageIndex) {
		this.controller = controller;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onPathReady(String imgPath) {
		String info = controller.context.getResources()
				.getString(R.string.landing_load_fail);
		Toast.makeText(controller.context, info, Toast.LENGTH_SHORT).show();
		controller.progressDialog.cancel();
	}

	@Override
	public void onPictureReady(final Picture picture) {
		if (controller.cancelled || picture == null) {
			if (controller.progressDialog != null)
				controller.progressDialog.dismiss();
			return;
		}
		controller.progressDialog.onProgress(pageIndex + 1);
		// The view's width and content height are read here, before the worker starts, and passed
		// to it by value.
		final int vw = controller.noteRenderer.getWebView().getWidth();
		final int vh = controller.noteRenderer.getWebView().getContentHeight();
		Thread th = new Thread(new ShareRenderTask(this, vw, vh, picture));
		th.start();
	}

	final NoteShareController controller;
	final int pageIndex;
}
