/*
 * Preference category whose every constructor wraps the context in a theme picked once per
 * process.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.htc.lib1.resource.Styles;

@Deprecated
public class HtcPreferenceCategory extends PreferenceCategory {
	private final static boolean useMaterialTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	/**
	 * From Lollipop (API 21) on, the platform's Material light theme is used, and on older
	 * releases Styles.Preference; both fields are fixed at class load.
	 */
	private static int themeRes = useMaterialTheme ? android.R.style.Theme_Material_Light : Styles.Preference;
	public HtcPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(new ContextThemeWrapper(context, themeRes), attrs,
				defStyle);
	}

	public HtcPreferenceCategory(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, themeRes),
				attrs);
	}

	public HtcPreferenceCategory(Context context) {
		super(new ContextThemeWrapper(context, themeRes));
	}
}
