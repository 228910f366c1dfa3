/*
 * Dialog button handler that, whichever button it is attached to, ends the given activity and
 * those just below it in its task that share its affinity.
 */
package com.htc.lucy.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishAffinityClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	FinishAffinityClickListener(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.finishAffinity();
	}
}
