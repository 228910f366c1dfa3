/*
 * Package-private hook whose one method, saveCurTab, receives a title string.
 */
package com.htc.lucy.browsing;

interface TabSaver
{
	public void saveCurTab(String title);
}
