/*
 * Supplies the default view for LayoutPreference by calling its superclass onCreateView, for
 * LayoutPreference.inflateLayout to use.
 */
package com.htc.lib1.cc.widget.preference;

import android.view.View;
import android.view.ViewGroup;

class LayoutPreferenceViewFactory implements ViewFactory {
	final LayoutPreference preference;

	LayoutPreferenceViewFactory(LayoutPreference preference) {
		super();
		this.preference = preference;
	}

	public View createView(ViewGroup parent) {
		return this.preference.superOnCreateView(parent);
	}
}
