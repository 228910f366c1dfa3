/*
 * Sends tab moves to the provider as setScrollPosition(from, to) and redraws the tab view; a move
 * to the same index is ignored.
 */
package com.htc.lib1.cc.view.tab;

import com.htc.lib1.cc.widget.OnTabMoveListener;

class TabScrollRelay implements OnTabMoveListener {
	final TabWidgetHolder owner;

	TabScrollRelay(TabWidgetHolder holder) {
		owner = holder;
	}

	@Override
	public void onTabMoved(int fromIndex, final int toIndex) {
		if (fromIndex != toIndex) {
			owner.provider.setScrollPosition(fromIndex, toIndex);
			owner.tabView.invalidate();
		}
	}
}
