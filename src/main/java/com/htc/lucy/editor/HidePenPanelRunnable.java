/*
 * Shows the pen panel again at the given view after the delayed re-layout, then clears the
 * activity's need-update flag.
 */
package com.htc.lucy.editor;

import android.view.View;

class HidePenPanelRunnable implements Runnable {
	final ToolbarLayoutChangeListener owner;
	final View view;

	HidePenPanelRunnable(ToolbarLayoutChangeListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void run() {
		owner.activity.mPenPanel.showAt(view);
		owner.activity.mIsNeedUpdate = false;
	}
}
