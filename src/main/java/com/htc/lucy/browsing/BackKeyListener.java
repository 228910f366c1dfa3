/*
 * Callback that BrowsingMainActivity runs from onBackPressed in place of the default back
 * handling.
 */
package com.htc.lucy.browsing;

public interface BackKeyListener {
	public void onBackKeyPressed();
}
