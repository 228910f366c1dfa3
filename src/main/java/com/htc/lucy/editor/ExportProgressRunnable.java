/*
 * Sets the export progress dialog to one reported value; ExportCallback posts one of these to the
 * UI thread for each update.
 */
package com.htc.lucy.editor;

class ExportProgressRunnable implements Runnable {
	final ExportCallback callback;
	final int progress;

	ExportProgressRunnable(final ExportCallback _callback, final int _progress) {
		callback = _callback;
		progress = _progress;
	}

	@Override
	public void run() {
		callback.progressDialog.setProgress(progress);
	}
}
