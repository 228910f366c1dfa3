/*
 * Logs pen view state changes and copies the re-edit selection flag into the activity.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.pen.PenStateListener;

class PenViewListener implements PenStateListener {
	final LandingActivity activity;

	PenViewListener(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onActiveChanged(boolean isEmpty) {
		Log.d("Lucy", "onPenViewStateChanged(), isEmpty = " + isEmpty);
	}

	@Override
	public void onModeChanged(boolean isChanged) {
		Log.d("Lucy", "onReEditObjChanged(), isChanged = " + isChanged);
		// This is the same flag that onKeyboardShown sets and onSaveRequested clears.
		activity.mIsReEditObjSelected = isChanged;
	}
}
