/*
 * Forwards only toolbar clicks to the activity's onClickToolBar; the press and release handlers
 * are empty, so those events are dropped.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lib1.cc.widget.ActionButtonListener;

class ToolBarClickListener2 implements ActionButtonListener {
	final LandingActivity activity;

	ToolBarClickListener2(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPress(View v) {
	}

	@Override
	public void onClick(View v) {
		activity.onClickToolBar(v);
	}

	@Override
	public void onRelease(View v) {
	}
}
