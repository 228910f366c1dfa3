/*
 * When the insert progress dialog is dismissed and the activity's insert task is still running,
 * cancels that task and resumes Zoe playback; an absent or finished task is left alone.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.os.AsyncTask;

class InsertDismissListener implements DialogInterface.OnDismissListener {
	final InsertImageTask task;

	InsertDismissListener(InsertImageTask insertImageTask) {
		task = insertImageTask;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		if (task.activity.mInsertImageTask != null
				&& task.activity.mInsertImageTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(false) does not interrupt the worker; the insert loop sees isCancelled() at
			// its next iteration.
			task.activity.mInsertImageTask.cancel(false);
			task.activity.resumePlayingZoe();
		}
	}

}
