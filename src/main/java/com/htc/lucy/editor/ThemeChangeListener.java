/*
 * Marks the activity's theme as changed when the observer reports value 0 or 1; it ignores every
 * other value.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.theme.ThemeChangeObserver;

class ThemeChangeListener implements ThemeChangeObserver {
	final LandingActivity activity;

	ThemeChangeListener(final LandingActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onThemeChange(final int whichOne) {
		if (whichOne == 1
				|| whichOne == 0) {
			activity.mIsThemeCahnged = true;
		}
	}
}
