/*
 * Passes a grid tap to the callback at most once, then calls the panel's h() while g() is true.
 */
package com.htc.lucy.smiley;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {

	final SmileyPanel panel;

	GridItemClickListener(SmileyPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (panel.smileyGrid.isClickable()) {
			if (panel.callback != null) {
				panel.callback.onItemSelected(position);
			}
			// Later taps are ignored until applyOrientation sets the grid clickable again.
			panel.smileyGrid.setClickable(false);
		}

		if (panel.g()) {
			panel.h();
		}
	}

}
