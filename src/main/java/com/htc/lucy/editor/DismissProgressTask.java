/*
 * Unless the activity is finishing, an open progress dialog is dismissed and cleared, the insert
 * task is dropped and resumePlayingZoe is called. A photo picker in use is then sent an empty
 * list.
 */
package com.htc.lucy.editor;

import org.json.JSONArray;

class DismissProgressTask 
	implements Runnable 
{
	final InsertImageTask task;
	DismissProgressTask(InsertImageTask task) 
	{
		this.task = task;
	}
	@Override
	public void run()
	{
		if (task.activity.isFinishing()) {
			return;
		}
		if (task.activity._progressDialog != null) {
			task.activity._progressDialog.dismiss();
			task.activity._progressDialog = null;
			task.activity.mInsertImageTask = null;
			task.activity.resumePlayingZoe();
		}
		if (task.usePhotoPicker && task.activity.mPhotoPicker != null) {
			task.activity.mPhotoPicker.sendPhotoList(new JSONArray());
		}
	}
}
