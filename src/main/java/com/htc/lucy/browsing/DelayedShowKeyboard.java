/*
 * Delayed task that re-checks the given edit field on the tab, but only while the tab still has a
 * live activity.
 */
package com.htc.lucy.browsing;

import android.app.Activity;
import android.widget.EditText;

class DelayedShowKeyboard implements Runnable {
	final BrowsingNotesTab tab;
	final EditText editText;
	DelayedShowKeyboard(BrowsingNotesTab tab, EditText v){
		this.tab = tab;
		this.editText = v;
	}
	@Override
	public void run() {
		Activity activity = tab.getActivity();
        // The delayed run may fire after teardown, so a null or finishing activity skips it.
        if (activity != null && !activity.isFinishing()) {
			tab.onItemCheckChanged(editText, true);
		}
	}
	
}
