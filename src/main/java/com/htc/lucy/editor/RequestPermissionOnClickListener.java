/*
 * Whichever dialog button is pressed, sets mIsRequestingPermission and requests the stored
 * permissions with request code 206. The activity's permission result comes back under that code.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class RequestPermissionOnClickListener implements DialogInterface.OnClickListener {
	final LandingActivity activity;
	final String[] permissions;

	RequestPermissionOnClickListener(final LandingActivity _activity,
			final String[] _permissions) {
		activity = _activity;
		permissions = _permissions;
	}

	public void onClick(final DialogInterface dialog, final int whichButton) {
		activity.mIsRequestingPermission = true;
		NoteUtils.requestPermissions(activity, permissions,
				206);
	}
}
