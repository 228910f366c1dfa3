/*
 * Runs when a title value arrives. It refreshes the tab and passes the title to the adapter as its
 * search text.
 */
package com.htc.lucy.browsing;

import android.text.TextUtils;

import com.htc.lucy.util.ValueListener;

class SaveTitleCallback implements ValueListener {
	
	final BrowsingNotesTab host;
	final String title;
	SaveTitleCallback(BrowsingNotesTab host, String title){
		this.host = host;
		this.title = title;
	}
	@Override
	public void onValue(String what, Object o) {
        // The navigator has reloaded its list for the keyword; show it.
        host.refreshUI2();
        // An empty title outside search mode also reloads the full list; in search mode only
        // refreshUI2 runs.
        if (TextUtils.isEmpty(title)
                && host.actionType != EditAction.SEARCH) {
            host.refreshList();
        }
        // NoteGridAdapter highlights only non-empty search text, so an empty title clears
        // highlighting.
        if (host.adapter != null) {
            ((BrowsingCallback) host.adapter).onTitleChanged(title);
        }
	}
	
}
