/*
 * Starts the editor parent on the inserted element with the given WebView state and reports the
 * result through an EditorStartCallback.
 */
package com.htc.lucy.editor;

class StartEditorTask 
	implements Runnable 
{
	final InsertImageTask task;
	final WebViewState item;
	
	StartEditorTask(InsertImageTask task, WebViewState item) 
	{
		this.task = task;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		task.activity.mEditorParent.start(task.insertedElement, item, new EditorStartCallback(this));
	}
	
}
