/*
 * Creates a new page fragment for each of the two tab tags. On a tab switch it saves the new tag
 * with the hosting activity and moves menu state from the old page to the new one.
 */
package com.htc.lucy.browsing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.htc.lib1.cc.pager.l;
import com.htc.lucy.util.NoteUtils;

class BrowsingTabAdapter extends l {
	final BrowsingFragment fragment;
	public BrowsingTabAdapter(BrowsingFragment pFragment, Fragment parent) {
		super(parent);
		fragment = pFragment;
	}
	
	@Override
	public Fragment a(String api) {
		if (api.equals("TAB_ALL_NOTES")) {
			return new BrowsingNotesTab();
		} else if (api.equals("TAB_NOTEBOOK")) {
			return new NotebookTab();
		}
		return null;
	}
	
	// Called when the selected tab changes
	@Override
	public void b(String oldTabTag, String newTabTag) {
		Activity acIndicate = fragment.getActivity();
		if(acIndicate != null){
			// The hosting activity must implement TabSaver here and ActionBarSearchProvider below,
			// or the casts throw ClassCastException.
			TabSaver saver = (TabSaver) acIndicate;
			saver.saveCurTab(newTabTag);
		}
		FragmentManager fmManager = fragment.getChildFragmentManager();		
		BrowsingController oldPage = null;
		BrowsingController newPage = null;				
		if (fmManager != null) {
			// Pages are found by their tab tag, so each tab's fragment must be added under that
			// tag and must implement BrowsingController.
			oldPage = (BrowsingController) fmManager.findFragmentByTag(oldTabTag);
			newPage = (BrowsingController) fmManager.findFragmentByTag(newTabTag);
		}
		if(oldPage != null){
			// The old page is told the search text view is unchecked. It is re-notified of the
			// selection when its current note is SEARCH, and its menu is hidden before the new
			// page shows its own.
			com.htc.lib1.cc.widget.p searchbar = ((ActionBarSearchProvider)fragment.getActivity()).getActionBarSearch();
			if(searchbar != null){
				oldPage.onItemCheckChanged(searchbar.getAutoCompleteTextView(), false);
			}	
			if (oldPage.getCurrentNote() == EditAction.SEARCH) {
				oldPage.onSelectionChanged();			
			}
			oldPage.hideMenu();
		}
		if(newPage != null){
			newPage.showMenu();
		}
		
	}
	
	@Override
	public boolean b() {
		return NoteUtils.supportsChinaSenseFeature();
	}
}
