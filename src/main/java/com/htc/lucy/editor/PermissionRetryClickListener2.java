/*
 * Re-requests the given permissions with request code 202 when its dialog button is pressed. Which
 * button and which dialog are not checked.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class PermissionRetryClickListener2 implements DialogInterface.OnClickListener
{
	final LandingActivity activity;
	final String[] permissions;

	PermissionRetryClickListener2(LandingActivity activity,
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
