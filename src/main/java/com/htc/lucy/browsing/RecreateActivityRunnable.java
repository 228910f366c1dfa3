/*
 * Restarts the activity after a font scale or theme change. If the theme flag is set, it first
 * calls ThemeColorResolver.b and clears the flag. It then finishes the activity and starts a new
 * one with the same intent.
 */
package com.htc.lucy.browsing;

import android.content.Intent;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

class RecreateActivityRunnable implements Runnable {
	
	final BrowsingMainActivity activity;
	
	RecreateActivityRunnable(BrowsingMainActivity pActivity) {
		activity = pActivity;
	}
	
	@Override
	public void run() {
		if(AppConfig.debugMode)
			Logger2.logDebug("Lucy", "BrowsingMainActivity, Fontscale Changed or Theme Changed");								
		if(activity.mIsThemeCahnged)
		{
			com.htc.lib1.cc.theme.ThemeColorResolver.b(activity, 4);
			activity.mIsThemeCahnged=false;
		}			
		// The intent is read before finish so that the new instance receives the same extras.
		Intent intent = activity.getIntent();
		// destroy this activity
		activity.finish();
		// recreate this activity using the previous intent
		activity.startActivity(intent);
	}
}
