/*
 * Free button handler: selects frame index 4 in the shared ShapeToolbar and hands that frame to
 * the toolbar's frame listener.
 */
package com.htc.lucy.editor;

import android.view.View;

class FreeClickListener implements View.OnClickListener
{
	final ShapeToolbar toolbar;

	FreeClickListener(ShapeToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v)
	{
		// Skips when index 4 is already current or the frame list is not longer than the current
		// index.
		if(this.toolbar.selectedIndex != 4 && this.toolbar.frames.size() > this.toolbar.selectedIndex) {
			this.toolbar.resetColors();
			this.toolbar.freeButton.setColorOn(true);
			this.toolbar.selectedIndex = 4;
			this.toolbar.frameListener.onFrame(this.toolbar.frames.get(this.toolbar.selectedIndex));
		}
	}
}
