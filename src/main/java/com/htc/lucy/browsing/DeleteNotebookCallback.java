/*
 * Completion callback for a notebook delete task. It sets the tab's unusedFlag, picks one of three
 * ways to refresh the tab, tells the tab callback its list changed, and dismisses the progress
 * dialog last.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.ValueListener;

class DeleteNotebookCallback implements ValueListener {
    final BrowsingNotesTab tab;
    final com.htc.lib1.cc.app.ProgressDialog dialog;
    DeleteNotebookCallback(BrowsingNotesTab _tab, com.htc.lib1.cc.app.ProgressDialog _dialog) {
    	tab = _tab; dialog = _dialog;
    }
	@Override
	public void onValue(String taskName, Object result) {
		if (AppConfig.debugMode) Logger2.logInfo("Lucy", "[BrowsingNotesTab]handleDelete, TaskCompleted");
		tab.unusedFlag = true;
		// A non-root list left empty resets the action and reports the selection change; otherwise
		// an editing tab leaves selection mode and any other tab just reloads.
		if (tab.noteData.getCount() == 0 && !tab.isRoot()) {
			tab.actionType = EditAction.NONE;
			tab.onSelectionChanged();
		} else if (tab.isEditing()) {
			tab.exitSelectionMode();
		} else {
			tab.refreshUI2(); //update the list data
		}
			
		if (tab.tabCallback != null)
			tab.tabCallback.notifyDataChanged(tab.getListKey());
		
		dialog.dismiss();
	}
}
