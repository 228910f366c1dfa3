/*
 * Tracks pager scroll state to maintain the fragment's contextMenuOpen flag and to close an open
 * context menu when scrolling starts. Page selection and scroll offsets are ignored.
 */
package com.htc.lucy.browsing;

import android.app.Activity;

import com.htc.lib1.cc.pager.OnPageChangeListener;

class PageChangeListener implements OnPageChangeListener {
	
	final BrowsingFragment fragment;
	
	PageChangeListener (BrowsingFragment pFragment) {
		fragment = pFragment;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// closeContextMenu runs only on the first nonzero state after a 0, because later nonzero
		// states find the flag already true.
		if (state==0) {
			fragment.contextMenuOpen = false;
		}else{
			if(!fragment.contextMenuOpen){
				Activity a = fragment.getActivity();
				if(a != null){
					a.closeContextMenu();
				}
			}
			fragment.contextMenuOpen = true;
		}		
	}	
}
