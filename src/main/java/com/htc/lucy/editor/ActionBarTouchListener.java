/*
 * Passes each touch on its view to the activity's action bar auto-show manager, if one is set, and
 * never consumes the event.
 */
package com.htc.lucy.editor;

import android.view.MotionEvent;
import android.view.View;

class ActionBarTouchListener implements View.OnTouchListener {
	final LandingActivity activity;

	ActionBarTouchListener(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.mActionBarAutoShowManager != null) {
			activity.mActionBarAutoShowManager.onTouchEvent(v, event);
		}
		return false;
	}
}
