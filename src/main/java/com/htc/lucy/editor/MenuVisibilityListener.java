/*
 * Keeps mIsMenuPopup in step with the action bar menu; when not in portrait, closing the menu
 * keeps the action bar visible for 2000 ms.
 */
package com.htc.lucy.editor;

import android.app.ActionBar;

class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
    final LandingActivity activity;
    
	MenuVisibilityListener(final LandingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onMenuVisibilityChanged(boolean isVisible) {
		activity.mIsMenuPopup = isVisible;
		
        if (!activity.mIsPortrait && !isVisible) {
        	activity.showActionBarForDuration(2000L);
        }
	}
}
