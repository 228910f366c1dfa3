/*
 * Shows the activity's managed dialog with id 19 and then forces the note to be fetched.
 */
package com.htc.lucy.editor;

class ShowNoteDialogRunnable implements Runnable {
	final LandingActivity activity;

	ShowNoteDialogRunnable(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void run() {
		activity.showDialog(19);
		activity.forceGetNote();
	}
}
