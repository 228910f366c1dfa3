/*
 * Passes the editor start result to the activity's UI thread by posting an EditorStartResultTask.
 */
package com.htc.lucy.editor;

class EditorStartCallback 
	implements ResultCallback 
{
	final StartEditorTask startTask;
	EditorStartCallback(StartEditorTask task) 
	{
		this.startTask = task;
	}

	@Override
	public void onResult(boolean success) 
	{
		startTask.task.activity.runOnUiThread(new EditorStartResultTask(this, success));
	}
	
	
}
