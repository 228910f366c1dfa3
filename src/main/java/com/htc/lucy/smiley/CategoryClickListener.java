/*
 * Handles taps on category buttons by reading the button's float tag and turning it into a group
 * index. When the tag differs from the panel's selected one, it highlights the category, tells the
 * callback and loads that group into the grid.
 */
package com.htc.lucy.smiley;

import android.view.View;

class CategoryClickListener implements View.OnClickListener {

	final SmileyPanel panel;

	CategoryClickListener(SmileyPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View viewButton) {
		float tagNum = Float.parseFloat(String.valueOf(viewButton.getTag()));
		// For example, a tag of 1002.0 gives (1002 − 1000) % 1000 = 2, the third group.
		int groupSelected = (int) ((tagNum - 1000.0f) % 1000);

		if (tagNum != panel.selectedTag) {

			panel.selectCategory(tagNum);

			if (panel.callback != null) {
				panel.callback.onCategoryChanged(groupSelected);
			}

			panel.adapter = new SmileyAdapter(panel.context, 1, groupSelected, null);
			panel.smileyGrid.setAdapter(panel.adapter);
			panel.selectedTag = tagNum;
		}
	}

}
