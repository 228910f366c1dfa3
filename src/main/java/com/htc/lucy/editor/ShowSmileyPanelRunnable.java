/*
 * Shows the smiley panel again at the given view after the delayed re-layout. The panel is first
 * fitted to the orientation and to the action bar custom view's height, and the need-update flag
 * is cleared afterwards.
 */
package com.htc.lucy.editor;

import android.view.View;

class ShowSmileyPanelRunnable implements Runnable {
	final ToolbarLayoutChangeListener owner;
	final View view;

	ShowSmileyPanelRunnable(ToolbarLayoutChangeListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void run() {
		owner.activity.mSmileyPanel.applyOrientation(owner.activity.mIsPortrait, owner.activity.getActionBar()
				.getCustomView().getHeight());
		owner.activity.mSmileyPanel.showAt(view);
		owner.activity.mIsNeedUpdate = false;
	}
}
