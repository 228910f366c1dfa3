/*
 * Dialog click handler that acts only on the positive button. It asks NoteUtils to request the
 * stored permissions for the activity with request code 200, and any other button does nothing.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class PermissionRequestClickListener implements DialogInterface.OnClickListener {	
	final String[] permissions;
	final BrowsingMainActivity activity;
	
	PermissionRequestClickListener(BrowsingMainActivity pActivity, String[] pPermissions) {
		activity = pActivity;
		permissions = pPermissions;	
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            	NoteUtils.requestPermissions(activity, permissions, 200);
                break;
            default:
                break;
        }
    }
}
