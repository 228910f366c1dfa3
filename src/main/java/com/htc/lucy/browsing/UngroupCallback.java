/*
 * Completion callback for the ungroup task started by UngroupClickListener. It sets the tab's
 * unusedFlag, resets the action or leaves selection mode, tells the tab callback its list changed,
 * and dismisses the progress dialog last.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.ValueListener;

class UngroupCallback implements ValueListener{
	final UngroupClickListener parent;
	final com.htc.lib1.cc.app.ProgressDialog dialog;
	UngroupCallback(UngroupClickListener _parent, com.htc.lib1.cc.app.ProgressDialog _dialog) {parent = _parent; dialog = _dialog;}
    @Override
	public void onValue(String taskName, Object result) {
        if (AppConfig.debugMode) Logger2.logInfo("Lucy", "[BrowsingNotesTab]confirmUngroup, TaskCompleted");
        parent.tab.unusedFlag = true;
        // Example: ungrouping the last notes of a non-root notebook leaves count 0, so actionType
        // becomes NONE and onSelectionChanged runs instead of exitSelectionMode.
        if (parent.tab.noteData.getCount() == 0 && !parent.tab.isRoot()) {
        	parent.tab.actionType = EditAction.NONE;
        	parent.tab.onSelectionChanged();
        } else {
        	parent.tab.exitSelectionMode();
        }
            
        if (parent.tab.tabCallback != null)
        	parent.tab.tabCallback.notifyDataChanged(parent.tab.getListKey());
        
        dialog.dismiss();
        
    }
}
