/*
 * Adds selection, visibility, enabled state and scroll control for each item to the tab data
 * source.
 */
package com.htc.lib1.cc.view.tab;

public interface TabDataProvider extends TabDataSource {

	void setAllowScroll(boolean allow);
	
	boolean setItemSelected(int idx, boolean selected);
	
	void setScrollPosition(int position, int offset);
	
	boolean isItemVisible(int position); 
	
	boolean isItemEnabled(int position);
	
}
