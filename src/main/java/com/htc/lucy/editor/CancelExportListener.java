/*
 * When its dialog is cancelled, clears the activity's _isClickExporting flag and then resumes Zoe
 * playback.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class CancelExportListener implements DialogInterface.OnCancelListener {
	final LandingActivity activity;

	CancelExportListener(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity._isClickExporting = false;
		activity.resumePlayingZoe();
	}
}
