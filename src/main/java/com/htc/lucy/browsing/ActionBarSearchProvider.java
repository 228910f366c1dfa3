/*
 * Declares one accessor that BrowsingMainActivity implements to hand out its action bar
 * com.htc.lib1.cc.widget.p instance.
 */
package com.htc.lucy.browsing;

interface ActionBarSearchProvider {
	com.htc.lib1.cc.widget.p getActionBarSearch();
}
