/*
 * A tab widget holder that runs the base tab-change handling and then asks its parent fragment,
 * which must be a PagerFragment, to refresh its tabs.
 */
package com.htc.lib1.cc.pager;

import com.htc.lib1.cc.view.tab.TabWidgetHolder;

public class PagerChildFragment extends TabWidgetHolder {
	
	@Override
	protected void onTabsChanged() {
		super.onTabsChanged();
		((PagerFragment)getParentFragment()).updateTabs();
	}
}
