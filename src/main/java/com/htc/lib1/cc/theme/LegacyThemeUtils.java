package com.htc.lib1.cc.theme;

import android.content.Context;

import com.htc.config.theme.ConfigChangeHelper;

/**
 * Utility class for legacy theme.
 */
@Deprecated
public class LegacyThemeUtils {
	/**
	 * Check if legacy theme is enabled
	 * @return true if enabled; false if disabled
	 */
	public static boolean isLegacyThemeEnabled(Context _context) {
		boolean themeOn = false;
		
		// A RuntimeException from the helper is printed and swallowed, and the method reports
		// false.
		try {
			themeOn = ConfigChangeHelper.isThemeEnabled(_context);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return (themeOn);  
	}

	/**
	 * Applies the given theme scale
	 * @param _context Current context
	 * @param _themeScale the theme scale to be set
	 * @return true if successfully applied; false if not applied
	 */
	public static boolean applyLegacyThemeScale(Context _context, float _themeScale) {
		boolean okay = false;
		// On a RuntimeException the scale counts as not applied, and false is returned.
		try {
			okay = ConfigChangeHelper.applyThemeScale(_context, _themeScale); 
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return (okay);  
	}
}
