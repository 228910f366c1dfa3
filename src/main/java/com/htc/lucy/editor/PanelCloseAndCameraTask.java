/*
 * Hides the smiley and pen panels if they are showing. It then starts a new thread running
 * CameraOpenTask and stores it in t_Camera, which that task clears when no helper exists.
 */
package com.htc.lucy.editor;

import android.view.View;

class PanelCloseAndCameraTask implements Runnable {

	final LandingActivity activity;

	final View view;

	PanelCloseAndCameraTask(LandingActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		if (this.activity.mSmileyPanel != null && this.activity.mSmileyPanel.isShowing()) {
			activity.mSmileyPanel.hide();
		}
		if (activity.mPenPanel != null && activity.mPenPanel.isShowing()) {
			activity.mPenPanel.hide();
		}
		activity.t_Camera = new Thread(new CameraOpenTask(this));
		activity.t_Camera.start();
	}

}
