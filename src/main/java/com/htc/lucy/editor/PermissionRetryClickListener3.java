/*
 * Asks again for the stored permissions, tagged with request code 202, whenever the dialog button
 * is clicked. The dialog and button arguments are ignored.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class PermissionRetryClickListener3 implements DialogInterface.OnClickListener {
	final LandingActivity activity;
	final String[] permissions;

	PermissionRetryClickListener3(LandingActivity activity,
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
