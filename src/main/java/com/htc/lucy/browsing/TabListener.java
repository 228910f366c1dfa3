/*
 * Forwards ds callbacks to the tab: a() and b() call the tab's methods of the same names, and
 * a(current, total) passes progress to updateProgress. c() shows or hides sync progress only while
 * no edit action is active.
 */
package com.htc.lucy.browsing;

import com.htc.lib1.cc.widget.ds;

class TabListener implements ds{
	final BrowsingNotesTab tab;
	TabListener(BrowsingNotesTab _tab)
	{
		tab = _tab;
	}
	@Override
	public void a() {
		tab.a();
	}
	@Override
	public void c() {
		if (tab.actionType == EditAction.NONE) {
			if (tab.isSyncing(tab.getActivity())) {
				tab.showSyncProgress(true);

			} else {
				tab.showSyncProgress(false);

			}
		}
	}
	@Override
	public void b() {
		tab.b();
	}
	@Override
	public void a(int current, int total) {
		tab.updateProgress(current,total);
	}
}
