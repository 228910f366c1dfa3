/*
 * Continues to HTML export when the task check succeeds. Otherwise it shows the no-task error and
 * resets mLastExportDialogTime to 0.
 */
package com.htc.lucy.editor;

import com.htc.lucy.R;

class ExportTaskCheckCallback implements com.htc.lucy.blog.TaskCheckCallback {
	final LandingActivity activity;

	ExportTaskCheckCallback(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onTaskChecked(boolean bret) {
		if (bret) {
			activity.onMenuExportHtml();
		} else {
			activity.showExportErrorDialog(R.string.export_no_exist_task);
			activity.mLastExportDialogTime = 0;
		}
	}
}
