/*
 * Circle button handler: selects frame index 1 in the shared ShapeToolbar and hands that frame to
 * the toolbar's frame listener.
 */
package com.htc.lucy.editor;

import android.view.View;

class CircleClickListener implements View.OnClickListener
{
	final ShapeToolbar toolbar;

	CircleClickListener(ShapeToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v)
	{
		// Skips when index 1 is already current or the frame list is not longer than the current
		// index.
		if(this.toolbar.selectedIndex != 1 && this.toolbar.frames.size() > this.toolbar.selectedIndex) {
			this.toolbar.resetColors();
			this.toolbar.circleButton.setColorOn(true);
			this.toolbar.selectedIndex = 1;
			this.toolbar.frameListener.onFrame(this.toolbar.frames.get(this.toolbar.selectedIndex));
		}
	}
}
