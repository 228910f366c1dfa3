/*
 * Completion callback for a group task. The result is the new notebook id as a string, opened when
 * non-empty; 300 ms later a GroupNotebookDelayRunnable leaves selection mode, reloads, scrolls to
 * the top and dismisses the progress dialog.
 */
package com.htc.lucy.browsing;

import android.os.Handler;
import android.text.TextUtils;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.ValueListener;

class GroupNotebookCallback implements ValueListener{
	final BrowsingNotesTab tab;
	final com.htc.lib1.cc.app.ProgressDialog dialog;
	GroupNotebookCallback(BrowsingNotesTab _tab, com.htc.lib1.cc.app.ProgressDialog _dialog)
	{
		tab = _tab;
		dialog = _dialog; 
	}
	@Override
	public void onValue(String taskName, Object result) {
		String newNBId = (String) result;
		if (AppConfig.debugMode) Logger2.logInfo("Lucy", "[BrowsingNotesTab]clickGroupNotebook, TaskCompleted, NBID:" + newNBId);
		if(!TextUtils.isEmpty(newNBId)){
			// Integer.parseInt throws NumberFormatException if the non-empty id is not a decimal
			// integer.
			tab.openNotebook(Integer.parseInt(newNBId), true);
		}
        new Handler().postDelayed(new GroupNotebookDelayRunnable(this), 300);
	
		// The data-change notice goes out at once, before the delayed runnable has refreshed the
		// list.
		if (tab.tabCallback != null)
			tab.tabCallback.notifyDataChanged(tab.getListKey());
	}
	

}
