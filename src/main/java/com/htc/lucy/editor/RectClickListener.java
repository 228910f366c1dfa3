/*
 * Rect button handler: selects frame index 0 in the shared ShapeToolbar and hands that frame to
 * the toolbar's frame listener.
 */
package com.htc.lucy.editor;

import android.view.View;

class RectClickListener implements View.OnClickListener
{
	final ShapeToolbar toolbar;

	RectClickListener(ShapeToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v)
	{
		// Skips when index 0 is already current or the frame list is not longer than the current
		// index.
		if(this.toolbar.selectedIndex != 0 && this.toolbar.frames.size() > this.toolbar.selectedIndex) {
			this.toolbar.resetColors();
			this.toolbar.rectButton.setColorOn(true);
			this.toolbar.selectedIndex = 0;
			this.toolbar.frameListener.onFrame(this.toolbar.frames.get(this.toolbar.selectedIndex));
		}
	}
}
