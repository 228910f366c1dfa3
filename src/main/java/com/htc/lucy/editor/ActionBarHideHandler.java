/*
 * Handler that turns message code 1001 into a request to the landing activity to hide its action
 * bar; it ignores every other message code.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

class ActionBarHideHandler extends Handler {
	final LandingActivity activity;

	ActionBarHideHandler(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			activity.suggestHideActionBar();
			break;
		}
	}
}
