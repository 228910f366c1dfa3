/*
 * One-shot pre-draw hook: it scrolls the strip to the pager's current item, removes itself, and
 * returns false to cancel that draw pass.
 */
package com.htc.lib1.cc.view.tab;

import android.view.ViewTreeObserver;

class TabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final TabDataObserver outer;

	TabPreDrawListener(TabDataObserver observer) {
		this.outer = observer;
	}

	@Override
	public boolean onPreDraw() {
		TabStrip.scrollToTab(outer.strip,
				outer.strip.viewPager.getCurrentItem(), 0);
		outer.strip.tabContainer.getViewTreeObserver().removeOnPreDrawListener(
				this);
		return false;
	}
}
