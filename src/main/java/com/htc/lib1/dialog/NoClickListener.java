/*
 * Reports a No click by passing 0 to the stored ResultCallback, logging first when
 * UserAgreementDialog.DEBUG is set, and leaves the show-again setting untouched.
 */
package com.htc.lib1.dialog;

import android.content.DialogInterface;
import android.util.Log;

final class NoClickListener implements android.content.DialogInterface.OnClickListener {

    final ResultCallback listener;

    NoClickListener(ResultCallback listener) {
	this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		if (UserAgreementDialog.DEBUG) {
		    Log.d("[UserAgree]", "user check no");
		}
		listener.onResult(0);
	    }

}
