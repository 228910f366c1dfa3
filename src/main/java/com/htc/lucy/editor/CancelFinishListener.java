/*
 * When its dialog is cancelled, dismisses the dialog and finishes the LandingActivity, closing
 * that screen.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener{
	final LandingActivity activity;
	CancelFinishListener(LandingActivity act){
		activity = act;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		activity.finish();
	}
	
}
