/*
 * Blocks area reflow on the insert task's editable area, then refreshes that area.
 */
package com.htc.lucy.editor;

class RefreshLayoutTask implements Runnable 
{
	final InsertImageTask activity;
	
	RefreshLayoutTask(InsertImageTask activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.editableArea.blockAreaReflow(true);
		activity.editableArea.refresh(true);
	}
}
