/*
 * Unless the activity is finishing, restarts document presentation if a document exists. It then
 * creates, stores and shows the dialog from the builder. ClearAlertDialogListener clears the
 * stored _alertDialog when the dialog is dismissed.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.widget.AlertDialogBuilder;

class ShowAlertDialogRunnable implements Runnable {
	final LandingActivity activity;
	final AlertDialogBuilder dialogBuilder;

	ShowAlertDialogRunnable(final LandingActivity _activity, final AlertDialogBuilder _builder) {
		activity = _activity;
		dialogBuilder = _builder;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			if (activity.getDocument() != null) {
				activity.getDocument().startPresent();
			}
			activity._alertDialog = dialogBuilder.create();
			activity._alertDialog.setOnDismissListener(new ClearAlertDialogListener(this));
			activity._alertDialog.show();
		}
	}
}
