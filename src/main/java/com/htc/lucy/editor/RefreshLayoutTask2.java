/*
 * Performs the same steps as RefreshLayoutTask: blocks reflow of the insert task's editable area,
 * then refreshes it.
 */
package com.htc.lucy.editor;

class RefreshLayoutTask2 
	implements Runnable 
{
	final InsertImageTask activity;
	
	RefreshLayoutTask2(InsertImageTask activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.editableArea.blockAreaReflow(true);
		activity.editableArea.refresh(true);
	}
}
