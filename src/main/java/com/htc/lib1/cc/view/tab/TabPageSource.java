/*
 * Supplies page titles, page indexes, page presence and scrollability.
 */
package com.htc.lib1.cc.view.tab;

public interface TabPageSource {

	CharSequence getPageTitle(int position);

	boolean hasPages();

	int getPageIndex(int position);

	boolean isScrollable();
	
}
