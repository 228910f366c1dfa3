/*
 * Handles a Yes click: if the shared checkbox flag is set, it calls
 * UserAgreementDialog.setShowAgain with false for the stored context, then reports 1 to the
 * callback.
 */
package com.htc.lib1.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

final class YesClickListener implements android.content.DialogInterface.OnClickListener {

    final ResultCallback listener;
    final Context context;

    YesClickListener(Context context, ResultCallback listener) {
	this.context = context;
	this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		// Reads the static flag AgreeCheckListener writes, so the box state at click time decides;
		// with the box unchecked the setting is left as it was.
		if (UserAgreementDialog.checkboxChecked) {
		    UserAgreementDialog.setShowAgain(context, false);
		}
		if (UserAgreementDialog.DEBUG) {
		    Log.d("[UserAgree]", "user check yes");
		}
		listener.onResult(1);
	    }

}
