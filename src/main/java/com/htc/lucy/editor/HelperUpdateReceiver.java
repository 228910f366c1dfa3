/*
 * Asks the editor helper to reapply its locale on every broadcast it receives, and does nothing
 * while mHelper is null.
 */
package com.htc.lucy.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HelperUpdateReceiver extends BroadcastReceiver {
	final LandingActivity activity;
	HelperUpdateReceiver(LandingActivity activity) {
		this.activity = activity;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.mHelper != null)
        	activity.mHelper.changeLocale();
    }
}
