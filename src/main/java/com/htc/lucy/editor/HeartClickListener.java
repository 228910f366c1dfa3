/*
 * Heart button handler: selects frame index 2 in the shared ShapeToolbar and hands that frame to
 * the toolbar's frame listener.
 */
package com.htc.lucy.editor;

import android.view.View;

class HeartClickListener implements View.OnClickListener
{
	final ShapeToolbar toolbar;

	HeartClickListener(ShapeToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v)
	{
		// Skips when index 2 is already current or the frame list is not longer than the current
		// index.
		if(this.toolbar.selectedIndex != 2 && this.toolbar.frames.size() > this.toolbar.selectedIndex) {
			this.toolbar.resetColors();
			this.toolbar.heartButton.setColorOn(true);
			this.toolbar.selectedIndex = 2;
			this.toolbar.frameListener.onFrame(this.toolbar.frames.get(this.toolbar.selectedIndex));
		}
	}
}
