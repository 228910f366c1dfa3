/*
 * Resumes the editor once start is done, and only when a helper exists. Unless the last tool was
 * draw, it re-enables line editing and presents after 200. It then re-enables the pointer,
 * disables scroll-to, posts mDisableScrollTo after 1000 ms and closes the capture dialog.
 */
package com.htc.lucy.editor;

import com.htc.lucy.R;

class LandingShowCallback implements StartCallback {

	final LandingActivity activity;

	LandingShowCallback(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStartDone(String uri, boolean isWarm) {
		if (this.activity.mHelper != null) {

			if (this.activity.mLastView == null || this.activity.mLastView.getId() != R.id.landing_draw) {
				activity.mHelper.document.getAreaHelper().disableLineEditing(false);
				activity.mHelper.document.startPresent(200);
			}

			activity.mHelper.document.disablePointer(false);
			this.activity.mEditorView.setDisableScrollTo(true);
			this.activity.mHandler.postDelayed(this.activity.mDisableScrollTo,
					1000L);

			activity.closeCaptureDialog();
		}
	}
}
