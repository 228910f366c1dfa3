/*
 * Completion callback for creating a notebook. The new id in the result is only logged; the tab
 * reloads its list, scrolls to the first row, tells the tab callback the list changed, then
 * dismisses the progress dialog.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.ValueListener;

class NewNotebookCallback implements ValueListener {
    final BrowsingNotesTab tab;
    final com.htc.lib1.cc.app.ProgressDialog dialog;
    NewNotebookCallback(BrowsingNotesTab _tab, com.htc.lib1.cc.app.ProgressDialog _dialog) {
        tab = _tab;
        dialog = _dialog;
    }
    @Override
    public void onValue(String taskName, Object result) {
        String newNBId = (String) result;
        if (AppConfig.debugMode) Logger2.logInfo("Lucy", "[BrowsingNotesTab]New Notebook, TaskCompleted, NBID:" + newNBId);
        tab.refreshUI2(); //update the list data
        if (tab.listView != null) //scroll to the top of the list
            tab.listView.setSelection(0);
        if (tab.tabCallback != null)
            tab.tabCallback.notifyDataChanged(tab.getListKey());
        dialog.dismiss();
    }
    
}
