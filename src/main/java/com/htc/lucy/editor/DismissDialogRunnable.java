/*
 * Dismisses the given progress dialog unless the activity is finishing or the dialog is null.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.app.ProgressDialog;

class DismissDialogRunnable implements Runnable {
	final LandingActivity activity;
	final ProgressDialog dialog;

	DismissDialogRunnable(final LandingActivity _activity, final ProgressDialog _dialog) {
		activity = _activity;
		dialog = _dialog;
	}

	@Override
	public void run() {
		if (!activity.isFinishing() && dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// A failed dismiss is only printed, not rethrown.
				e.printStackTrace();
			}
		}
	}
}
