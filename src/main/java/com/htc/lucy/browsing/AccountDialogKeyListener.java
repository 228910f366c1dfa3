/*
 * Handles keys on whichever dialog it is attached to. Back dismisses that dialog, clears the
 * activity's mRemovingAccountDialog reference and finishes the activity. Search is consumed by
 * returning true so that it does nothing, and every other key returns false so default handling
 * runs.
 */
package com.htc.lucy.browsing;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AccountDialogKeyListener implements DialogInterface.OnKeyListener {
	final BrowsingMainActivity activity;
	
	AccountDialogKeyListener(BrowsingMainActivity pActivity) {
		activity = pActivity;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        boolean ret = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            dialog.dismiss();
            activity.mRemovingAccountDialog = null;
            activity.finish();
            ret = true;
        } else if(KeyEvent.KEYCODE_SEARCH == keyCode){
            ret = true;
        }
        return ret;
    }
}
