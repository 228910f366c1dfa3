/*
 * Keeps a TabStrip in step with its pager and adapter. Page scrolls move the indicator and scroll
 * the strip by a fraction of the current tab's width. A selection made while the last scroll state
 * is 0 jumps straight to the page. A data change rebuilds the tabs and waits until the next
 * pre-draw to scroll to the current page.
 */
package com.htc.lib1.cc.view.tab;

import android.database.DataSetObserver;
import android.view.View;

import com.htc.lib1.cc.pager.OnAdapterChangeListener;
import com.htc.lib1.cc.pager.OnPageChangeListener;
import com.htc.lib1.cc.pager.PagerAdapterBase;

public class TabDataObserver extends DataSetObserver implements
		OnAdapterChangeListener, OnPageChangeListener {

	final TabStrip strip;
	private int lastScrollState;

	public TabDataObserver(TabStrip strip) {
		super();
		this.strip = strip;
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		int childCount = strip.tabContainer.getChildCount();
		if (0 == childCount || position < 0 || position >= childCount) {
			return;
		}
		strip.tabContainer.updateIndicator(position, offset);

		View selectedTitle = strip.tabContainer.getChildAt(position);
		// The extra offset is that fraction of the tab's width: an offset of 0.5 on a 200-pixel
		// tab gives 100 pixels.
		int extraOffset = (null != selectedTitle) ? (int) (offset * selectedTitle
				.getWidth())
				: 0;
		TabStrip.scrollToTab(strip, position, extraOffset);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		lastScrollState = state;
	}

	@Override
	public void onPageSelected(int position) {
		// The indicator is set and the strip scrolled here only when the last reported state is 0;
		// otherwise onPageScrolled moves them.
		if (lastScrollState == 0) {
			strip.tabContainer.updateIndicator(position, 0f);
			TabStrip.scrollToTab(strip, position, 0);
		}

		strip.updateTabStates();
	}

	@Override
	public void onAdapterChanged(PagerAdapterBase oldAdapter, PagerAdapterBase adapter) {
		strip.setAdapter(adapter);
	}

	@Override
	public void onChanged() {
		if (null == strip.tabContainer || null == strip.adapter) {
			return;
		}
		strip.tabContainer.removeAllViews();
		strip.populateTabs();
		strip.tabContainer.updateIndicator(strip.viewPager.getCurrentItem(), 0f);

		// The scroll to the current tab waits for TabPreDrawListener, which runs once before the
		// rebuilt container draws.
		strip.tabContainer.getViewTreeObserver().addOnPreDrawListener(
				new TabPreDrawListener(this));
	}
	
}
