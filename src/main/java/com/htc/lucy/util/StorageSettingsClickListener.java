package com.htc.lucy.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The positive button of the storage-full dialog opens the system storage settings.
 */
final class StorageSettingsClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	StorageSettingsClickListener(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
	}
}
