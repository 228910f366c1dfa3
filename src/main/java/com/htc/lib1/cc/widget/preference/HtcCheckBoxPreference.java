/*
 * Check box preference that builds on a context themed with Styles.Preference and, in every
 * constructor, sets the platform's layout-recycling flag to true through reflection.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.htc.lib1.resource.Styles;

@Deprecated
public class HtcCheckBoxPreference extends CheckBoxPreference {
	public HtcCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(new ContextThemeWrapper(context, Styles.Preference), attrs,
				defStyle);
		this.setRecyclable();
	}

	public HtcCheckBoxPreference(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, Styles.Preference), attrs);
		this.setRecyclable();
	}

	public HtcCheckBoxPreference(Context context) {
		super(new ContextThemeWrapper(context, Styles.Preference));
		this.setRecyclable();
	}

	private void setRecyclable() {
		// The helper's status code is ignored; if the field lookup fails, the preference keeps the
		// platform default.
		PreferenceRecycleHelper.setCanRecycleLayout(this, true);
	}
}
