/*
 * Dialog button handler that asks the tab to request the permissions it was built with when the
 * positive button is pressed.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class PermissionRequestListener implements DialogInterface.OnClickListener{
	final BrowsingNotesTab host;
	final String[] permissions;
	
	PermissionRequestListener(BrowsingNotesTab host, String[] permissions){
		this.host = host;
		this.permissions = permissions;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only BUTTON_POSITIVE requests, passing the number 207. Negative, neutral and list clicks
		// do nothing, and the dialog is not dismissed here.
		switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // Ok button clicked
        	host.requestPermissions(permissions, 207);
            break;
        default:
            break; 
        }
	}
	
}
