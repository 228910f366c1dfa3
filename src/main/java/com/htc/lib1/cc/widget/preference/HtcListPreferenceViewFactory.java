/*
 * Supplies the default view for HtcListPreference by calling back into its superclass
 * onCreateView, for use by LayoutPreference.inflateLayout.
 */
package com.htc.lib1.cc.widget.preference;

import android.view.View;
import android.view.ViewGroup;

class HtcListPreferenceViewFactory implements ViewFactory {
	final HtcListPreference preference;

	HtcListPreferenceViewFactory(HtcListPreference preference) {
		super();
		this.preference = preference;
	}

	public View createView(ViewGroup parent) {
		return this.preference.superOnCreateView(parent);
	}
}
