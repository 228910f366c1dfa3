/*
 * Hooks the panel calls when a sticker is picked, the panel closes, or the category changes.
 */
package com.htc.lucy.smiley;

public interface PanelCallback {
	public void onItemSelected(int position);
	public void onPanelDismissed();
	public void onCategoryChanged(int category);
}
