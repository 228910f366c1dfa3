/*
 * Clears the activity's stored alert dialog reference once that dialog is dismissed, so the field
 * no longer holds it.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnDismissListener {
	final LandingActivity activity;

	AlertDismissListener(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity._alertDialog = null;
	}
}
