/*
 * Completion callback for moving checked notes into a notebook, reached through its
 * MoveNotebookClickListener parent. It branches on root versus non-root and on a zero noteId, then
 * notifies the tab callback.
 */
package com.htc.lucy.browsing;

import android.os.Handler;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.ValueListener;

class MoveNotebookCallback implements ValueListener {
	final MoveNotebookClickListener parent;
	final int targetId;
	final int noteId;
	final String notebookName;
	final com.htc.lib1.cc.app.ProgressDialog dialog;
	
	MoveNotebookCallback(MoveNotebookClickListener _parent, int _noteId, final String _notebookName, com.htc.lib1.cc.app.ProgressDialog _dialog, int _targetId) {
		parent = _parent;
		noteId = _noteId;
		notebookName = _notebookName;
		dialog = _dialog;
		targetId = _targetId;
	}
	@Override
	public void onValue(String taskName, Object result) {
		if (AppConfig.debugMode) Logger2.logInfo("Lucy", "[BrowsingNotesTab]confirmMove, TaskCompleted");
		if (!parent.tab.isRoot()) {
			// Id 0 opens notebook 0, dismisses the dialog and finishes the hosting activity.
			if (noteId == 0) { //current in level 2, want to go to root
				parent.tab.openNotebook(noteId, true);
				dialog.dismiss();
				parent.tab.getActivity().finish();
			} else { //level 2 to level 2
				// tabIndex is switched before startLoadingNotes so the load reads the new id, and
				// the title shows the target's name.
				parent.tab.tabIndex = noteId;
				parent.tab.startLoadingNotes();
				if (parent.tab.titleView != null)
					parent.tab.titleView.setText(notebookName);
				parent.tab.exitSelectionMode(); //exit selection mode
				parent.tab.unusedFlag = true;
				dialog.dismiss();
			}
		} else {
			// At the root the dialog stays up 300 ms until MoveNotebookDelayRunnable leaves
			// selection mode and dismisses it.
			parent.tab.openNotebook(noteId, true);
	        new Handler().postDelayed(new MoveNotebookDelayRunnable(this), 300);
		}
		
		if (parent.tab.tabCallback != null)
			parent.tab.tabCallback.notifyDataChanged(parent.tab.getListKey());
		// Reloads once more when the target equals the tab's index at this point.
		if (targetId == parent.tab.tabIndex) {
			parent.tab.startLoadingNotes();
		}
	}
}
