/*
 * Scroll listener for the editor. Each scroll position goes to the action bar auto-show timer, and
 * to the pen view along with the screen orientation, when those exist; the position is also
 * logged. An over-scroll hides the keyboard.
 */
package com.htc.lucy.editor;

import android.util.Log;

class LandingScrollListener implements ScrollListener {
	final LandingActivity activity;

	LandingScrollListener(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onScrolled(final int scrollY) {
	    if (activity.mActionBarAutoShowManager != null) {
            activity.mActionBarAutoShowManager.refreshActionBarTimer(scrollY);
        }
        if (activity.mPenView != null) {
            activity.mPenView.updateScroll(
                    (float) scrollY, activity.getScreenOrientation());
        }
        Log.i("HtcLandingActivity",
                "onScroll:" + scrollY);
	}

	@Override
	public void onOverScroll() {
		activity.setKeyboardVisible(false);
	}
}
