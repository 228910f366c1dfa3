/*
 * Dialog button handler that opens the system Settings screen and then dismisses the dialog,
 * whichever button was pressed.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {
	final LandingActivity activity;

	OpenSettingsClickListener(final LandingActivity _activity) {
		activity = _activity;
	}

	public void onClick(final DialogInterface dialog, final int whichButton) {
		final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		activity.startActivity(intent);
		dialog.dismiss();
	}
}
