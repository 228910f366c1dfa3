/*
 * After a failed export, restores the stick-to-top state and scroll position saved in the
 * callback, dismisses the progress dialog and resumes line editing. The failure dialog appears
 * only when there is no exporter or it was not cancelled, so a cancelled export ends without it.
 */
package com.htc.lucy.editor;

import com.htc.lucy.R;

class ShowExportErrorRunnable implements Runnable {
	final ExportCallback callback;

	ShowExportErrorRunnable(final ExportCallback _callback) {
		callback = _callback;
	}

	@Override
	public void run() {
		if (!callback.activity.isFinishing()) {
			callback.activity.mEditorView.setStickToTop(
					callback.fromTop);
			callback.activity.mEditorView.scrollTo(0,
					callback.scrollY);
			callback.progressDialog.dismiss();
			callback.activity.resumeLineEditingState();
			if (callback.exporter == null
					|| !callback.exporter
							.isCancelled()) {
				callback.activity.showExportErrorDialog(R.string.export_export_files_failed);
			}
		}
	}
}
