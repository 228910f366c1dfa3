/*
 * Dialog button handler that asks the system for the camera permission alone, tagged with request
 * code 201 for the result callback.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class CameraPermissionClickListener implements DialogInterface.OnClickListener
{

	final LandingActivity activity;

	CameraPermissionClickListener(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		String permissions[] = new String[1];
		permissions[0] = android.Manifest.permission.CAMERA;
		NoteUtils.requestPermissions(activity, permissions,
				201);
	}
}
