/*
 * On dismissal, clears the activity's _alertDialog reference, which ShowAlertDialogRunnable set
 * when it created and showed the dialog.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class ClearAlertDialogListener implements DialogInterface.OnDismissListener {
	final ShowAlertDialogRunnable owner;

	ClearAlertDialogListener(final ShowAlertDialogRunnable _owner) {
		owner = _owner;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		owner.activity._alertDialog = null;
	}
}
