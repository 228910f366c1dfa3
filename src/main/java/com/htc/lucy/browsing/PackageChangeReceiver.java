/*
 * Keeps the activity's bHasShowMe flag current as one specific tips package is installed or
 * removed. An add re-queries NoteUtils.isTipsAppInstalled instead of assuming true, and a removal
 * clears the flag.
 */
package com.htc.lucy.browsing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

class PackageChangeReceiver extends BroadcastReceiver {
    final BrowsingMainActivity activity;
    PackageChangeReceiver(BrowsingMainActivity pActivity) {
		activity = pActivity;
	}
    
  @Override
  public void onReceive(Context context, Intent intent) {
      // A broadcast with no data URI, no action or an empty package name is logged and ignored.
      if (intent != null && intent.getData() != null) {          
          final String strAction = intent.getAction();
          if (strAction == null) {
              Logger2.logError("Lucy", "BrowingNotesTab, action is null.");
              return;
          }
          // For package broadcasts the data URI has the form package:name, so the scheme-specific
          // part is the package name.
          final String strPkgName = intent.getData().getSchemeSpecificPart();
          if (TextUtils.isEmpty(strPkgName)) {
              Logger2.logError("Lucy", "BrowingNotesTab, mPackageInstallReceiver, " +
                      "package name is empty.");
              return;
          }                
            // Other actions, and changes to any other package, leave the flag untouched.
            if (strAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
            	if (strPkgName.equals("com.htc.guide")) 
            		activity.bHasShowMe = NoteUtils.isTipsAppInstalled(activity);
            } else if (strAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            	if (strPkgName.equals("com.htc.guide")) 
            		activity.bHasShowMe = false;
            }
      } else {
          Logger2.logError("Lucy", "BrowingNotesTab, intent or intent.getData() is null.");
      }        		
  }
}
