/*
 * Lets views report item check and selection changes, read the current note action and show or
 * hide the menu.
 */
package com.htc.lucy.browsing;

import android.view.View;

public interface BrowsingController
{

	void onItemCheckChanged(View v, boolean isChecked);

	EditAction getCurrentNote();

	void onSelectionChanged();

	void showMenu();

	void hideMenu();

}
