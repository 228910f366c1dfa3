/*
 * Shows a cancelable alert about the image limit with a single OK button. It stores the alert in
 * _alertDialog with the activity's dismiss listener. Then, if the task has an editable area, it
 * blocks that area's reflow and refreshes it.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;

class ShowLimitDialogTask
	implements Runnable 
{
	final InsertImageTask task;
	ShowLimitDialogTask(InsertImageTask task) 
	{
		this.task = task;
	}
	
	@Override
	public void run()
	{
		task.activity._alertDialog = new AlertDialogBuilder(task.activity)
				.setTitle(R.string.landing_limit_images_title)
				.setMessage(R.string.landing_limit_images_msg)
				.setPositiveButton(R.string.button_ok, null)
				.setCancelable(true).create();
		task.activity._alertDialog
				.setOnDismissListener(task.activity.mAlertDismissListener);
		task.activity._alertDialog.show();
		if (task.editableArea != null) {
			task.editableArea.blockAreaReflow(true);
			task.editableArea.refresh(true);
		}
	}
}
