/*
 * Dialog button handler that repeats the permission request for the stored array under request
 * code 202. The clicked button and the dialog are ignored.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class PermissionRetryClickListener implements DialogInterface.OnClickListener
{
	final LandingActivity activity;
	final String[] permissions;

	PermissionRetryClickListener(LandingActivity activity,
			String[] permissions) {
		this.activity = activity;
		this.permissions = permissions;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		NoteUtils.requestPermissions(activity, permissions,
				202);
	}
}
