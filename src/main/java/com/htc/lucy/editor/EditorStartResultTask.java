/*
 * Applies an editor start result on the UI thread. A failure shows the rearrange hint toast; a
 * success hides the toolbar icons and the keyboard and turns on rearrange mode in the editor view.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lucy.R;

class EditorStartResultTask
	implements Runnable 
{
	final EditorStartCallback callback;
	final boolean result;
	

	EditorStartResultTask(EditorStartCallback callback, boolean result) {
		this.callback = callback;
		this.result = result;
		
	}

	@Override
	public void run() 
	{
		if (!result)
		{
			callback.startTask.task.activity.showToast(callback.startTask.task.activity.getResources()
					.getString(R.string.landing_rearrange_hint));
		} else 
		{
			callback.startTask.task.activity.setToolBarIconVisible(View.INVISIBLE);
			callback.startTask.task.activity.setKeyboardVisible(false);
			callback.startTask.task.activity.mEditorView.setRearrangeMode(true);
		}
	}
}
