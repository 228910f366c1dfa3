/*
 * Dialog button handler that opens the system Settings screen through the tab, then dismisses the
 * dialog.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsListener implements DialogInterface.OnClickListener {
	final BrowsingNotesTab tab;
	OpenSettingsListener(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		tab.startActivity(intent);
		dialog.dismiss();
	}
}
