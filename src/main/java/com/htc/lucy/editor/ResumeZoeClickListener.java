/*
 * Dialog button handler that dismisses the dialog and resumes Zoe playback, whichever button was
 * pressed.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class ResumeZoeClickListener implements DialogInterface.OnClickListener {
	final LandingActivity activity;

	ResumeZoeClickListener(final LandingActivity _activity) {
		activity = _activity;
	}

	public void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.dismiss();
		activity.resumePlayingZoe();
	}
}
