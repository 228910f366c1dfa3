/*
 * Runs after a finished export, only while the activity is alive and its document is loaded. It
 * restores the saved stick-to-top state and scroll position. Unless the exporter was cancelled, it
 * then passes the title, pages, this object's scrollY, exporter and dialog to
 * checkServiePermission and resumes line editing.
 */
package com.htc.lucy.editor;

import com.htc.lucy.exporter.ExportItem;

import java.util.ArrayList;
import java.util.List;

class ShowExportedPagesRunnable implements Runnable {
	final ExportCallback callback;
	final List pages;
	final int scrollY;

	ShowExportedPagesRunnable(final ExportCallback _callback,
			final List _pages, final int _scrollY) {
		callback = _callback;
		pages = _pages;
		scrollY = _scrollY;
	}

	@Override
	public void run() {
		if (!callback.activity.isFinishing() && callback.activity.mIsDocLoaded) {
			callback.activity.mEditorView.setStickToTop(
					callback.fromTop);
			callback.activity.mEditorView.scrollTo(0,
					callback.scrollY);
			if (callback.exporter == null
					|| !callback.exporter.isCancelled()) {
				// The pages list is cast to ArrayList here, so whoever creates this runnable must
				// supply one.
				callback.activity.checkServiePermission(
						callback.title, (ArrayList<ExportItem>) pages, scrollY,
						callback.exporter, callback.progressDialog);
				callback.activity.resumeLineEditingState();
			}
		}
	}
}
