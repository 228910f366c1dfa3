/*
 * On any dialog button, which is ignored, sets mIsRequestingPermission and requests the stored
 * permissions with request code 206.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class StoragePermissionClickListener implements DialogInterface.OnClickListener {
	final LandingActivity activity;
	final String[] permissions;
	StoragePermissionClickListener(LandingActivity activity, String[] permissions) {
		this.activity = activity;
		this.permissions = permissions;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mIsRequestingPermission = true;
        NoteUtils.requestPermissions(activity, permissions, 206);
	}
}
