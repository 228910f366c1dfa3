/*
 * Runs only while the activity is not finishing. It processes the send-data intent, clears
 * mIntent, restores the recorder, and cancels and drops any progress dialog. When LucyPreferences
 * is enabled, it shows the open-scribble dialog with a runnable that finishes the activity.
 */
package com.htc.lucy.editor;

import com.htc.lucy.setting.LucyPreferences;

class SendDataRunnable implements Runnable {
	final SaveDocumentRunnable parent;

	SendDataRunnable(final SaveDocumentRunnable _parent) {
		parent = _parent;
	}

	@Override
	public void run() {
		if (!parent.activity.isFinishing()) {
			parent.activity.processSendDataIntent();
			parent.activity.mIntent = null;
			parent.activity.restoreRecorder();
			if (parent.activity.mProgressDialog != null) {
				parent.activity.mProgressDialog.cancel();
				parent.activity.mProgressDialog = null;
			}
			if (LucyPreferences.isEnabled(parent.activity)) {
				LucyPreferences.showOpenScribbleDialog(parent.activity, null,
						new FinishActivityRunnable(this));
			}
		}
	}
}
