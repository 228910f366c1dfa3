/*
 * Dialog cancel handler that ends the given activity, and the activities just below it in its task
 * with the same affinity, through finishAffinity.
 */
package com.htc.lucy.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishAffinityCancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;
	FinishAffinityCancelListener(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
        activity.finishAffinity();
	}
}
