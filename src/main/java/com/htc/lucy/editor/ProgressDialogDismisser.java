/*
 * Dismisses _progressDialog when it is non-null and clears the field, so a second run does
 * nothing.
 */
package com.htc.lucy.editor;

class ProgressDialogDismisser implements Runnable{
	final LandingActivity activity;
	ProgressDialogDismisser(LandingActivity activity) {
		this.activity = activity;
	}
    @Override
    public void run() {
        if (activity._progressDialog != null) {
        	activity._progressDialog.dismiss();
        	activity._progressDialog = null;
        }
    }
};
