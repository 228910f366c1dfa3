/*
 * Supplies a default view for a parent when no custom layout is set.
 */
package com.htc.lib1.cc.widget.preference;

import android.view.View;
import android.view.ViewGroup;

interface ViewFactory {
	View createView(ViewGroup parent);
}
