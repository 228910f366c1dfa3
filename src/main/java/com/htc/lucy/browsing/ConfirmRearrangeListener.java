/*
 * Runs when a rearrange task reports completion. It ends rearrange mode with a refresh, then
 * closes the progress dialog it was given.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.ValueListener;

class ConfirmRearrangeListener implements ValueListener {
	final BrowsingNotesTab tab;
	final com.htc.lib1.cc.app.ProgressDialog dialog;
	ConfirmRearrangeListener(BrowsingNotesTab tab, com.htc.lib1.cc.app.ProgressDialog prog){
		this.tab = tab;
		this.dialog = prog;
	}

	@Override
	public void onValue(String what, Object o) {
		// Both arguments are ignored; any value report counts as completion.
		if (AppConfig.debugMode){
			Logger2.logInfo("Lucy", "[BrowsingNotesTab]" + "confirmRearrange, TaskCompleted");
		}
        // Refresh comes first, so the dialog stays up until the list has been rebuilt.
        tab.finishRearrangeAndRefresh();
        dialog.dismiss();
	}
	
}
