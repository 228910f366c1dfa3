/*
 * Sets the private mCanRecycleLayout field of android.preference.Preference through reflection,
 * caching the Field in static state across calls.
 */
package com.htc.lib1.cc.widget.preference;

import android.preference.Preference;

import java.lang.reflect.Field;

class PreferenceRecycleHelper {
	private final static String TAG;
	private static Field recycleLayoutField;
	private static boolean lookupFailed;

	static {
		TAG = PreferenceRecycleHelper.class.getSimpleName();
		PreferenceRecycleHelper.recycleLayoutField = null;
		PreferenceRecycleHelper.lookupFailed = false;
	}

	public PreferenceRecycleHelper() {
		super();
	}

	/**
	 * Returns 1 when the flag was set, 0 when access was refused, and -1 when the field could not
	 * be found; only the first call performs the lookup.
	 */
	public static int setCanRecycleLayout(Preference preference, boolean flag) {
		if(PreferenceRecycleHelper.recycleLayoutField == null && PreferenceRecycleHelper.lookupFailed) {
			return -1;
		}
		if(PreferenceRecycleHelper.recycleLayoutField == null) {
			try {
				PreferenceRecycleHelper.recycleLayoutField = Preference.class.getDeclaredField("mCanRecycleLayout");
				PreferenceRecycleHelper.recycleLayoutField.setAccessible(true);
			}
			catch(NoSuchFieldException e) {
				e.printStackTrace();
			}

			// Set after any lookup attempt. With a null field it makes later calls return -1 at
			// once; with a found field it is never read again.
			PreferenceRecycleHelper.lookupFailed = true;
		}

		if(PreferenceRecycleHelper.recycleLayoutField != null) {
			try {
				PreferenceRecycleHelper.recycleLayoutField.setBoolean(preference, flag);
				return 1;
			}
			catch(IllegalAccessException e) {
				e.printStackTrace();
				return 0;
			}
		}

		return -1;
	}
}
