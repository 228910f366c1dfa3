/*
 * Sets the activity's mIsThemeCahnged when change flag 0 or 1 arrives, and
 * RecreateActivityRunnable later clears it.
 */
package com.htc.lucy.browsing;

class ThemeChangeListener implements com.htc.lib1.cc.theme.ThemeChangeObserver {
	final BrowsingMainActivity activity;
	
	ThemeChangeListener(BrowsingMainActivity pActivity) {
		activity = pActivity;
	}
	
	@Override
	public void a(int nChangedFlag) {
		if( nChangedFlag==1 || 
				nChangedFlag==0){
			activity.mIsThemeCahnged = true;
		}
	}
};
