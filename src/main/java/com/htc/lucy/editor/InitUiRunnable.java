/*
 * Builds the landing screen's UI in a fixed order, applies the current note's title, marks the UI
 * ready and calls onLoadUIFinish. Elapsed time since the profiling start is logged at the
 * beginning and at the end.
 */
package com.htc.lucy.editor;

import android.util.Log;

class InitUiRunnable implements Runnable {
	final LandingActivity activity;

	InitUiRunnable(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.i("Performance", "[LandingActivity] doInitUI async start ("
				+ (System.currentTimeMillis() - activity.mProfilingStart) + "ms)");
		// Stops before building any views when the activity is already finishing.
		if (activity.isFinishing()) {
			Log.w("Lucy", "runInitUI after ondestroy");
			return;
		}

		activity.initEditorParent();
		activity.setupControlMenu();
		activity.initScrollArea();
		activity.initPenView();
		activity.initSmileyView();
		activity.initPickers();
		activity.setBackground();
		activity.setToolBarInitState();

		if (activity.mBase.getCurrentNote() != null) {
			activity.setNoteTitle(activity.mBase.getCurrentNote().getTitle());
		}
		// Checked after setNoteTitle, so it reflects the title just applied.
		activity.mIsTitleEmpty = activity.checkIsTitleEmpty();

		// mUIReady is set before onLoadUIFinish, so that callback already sees the UI as ready.
		activity.mUIReady = true;
		activity.onLoadUIFinish();
		Log.i("Performance", "[LandingActivity] doInitUI async end ("
				+ (System.currentTimeMillis() - activity.mProfilingStart) + "ms)");
	}
}
