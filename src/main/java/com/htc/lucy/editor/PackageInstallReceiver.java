/*
 * Keeps the activity's flags for three optional companion apps in step with package install and
 * removal broadcasts. An added package sets its flag to true and a removed one sets it to false;
 * other packages and actions are ignored. For the calendar package, the options menu is also
 * invalidated while it is showing, so its items reflect the change.
 */
package com.htc.lucy.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Receive the intent, when some applications are installed or removed.
 */
class PackageInstallReceiver extends BroadcastReceiver {
	final LandingActivity activity;
	PackageInstallReceiver(LandingActivity activity) {
		this.activity = activity;
	}
    @Override
    public void onReceive(Context context, Intent intent){
        // The package name comes from the intent data, so without data there is nothing to match.
        if (intent == null || intent.getData() == null) {
            Log.e("Lucy", "intent or intent.getData() is null.");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.e("Lucy", "action is null.");
            return;
        }

        // For package broadcasts the data URI has the form package:name, so the scheme-specific
        // part is the bare package name.
        String schemepart = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(schemepart)) {
            Log.e("Lucy","mPackageInstallReceiver, package name is empty.");
            return;
        }

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (schemepart.equals("com.htc.calendar")) {
            	activity.bHasHTC_Calendar = true;
                if (activity.mIsMenuPopup) {
                	activity.invalidateOptionsMenu();
                }
            } else if (schemepart.equals("com.htc.sense.browser")) {
            	activity.bHasHTC_Browser = true;
            } else if (schemepart.equals("com.htc.guide")) {
            	activity.bHasShowMe = true;
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (schemepart.equals("com.htc.calendar")) {
            	activity.bHasHTC_Calendar = false;
                if (activity.mIsMenuPopup) {
                	activity.invalidateOptionsMenu();
                }
            } else if (schemepart.equals("com.htc.sense.browser")) {
            	activity.bHasHTC_Browser = false;
            } else if (schemepart.equals("com.htc.guide")) {
            	activity.bHasShowMe = false;
            }
        }
    }
}
