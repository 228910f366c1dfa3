/*
 * Completes the dirty-note branch of AddNewNoteCallback: on a value from mBase it detaches itself,
 * dismisses and clears the progress dialog, and opens the template page.
 */
package com.htc.lucy.editor;

import com.htc.lucy.util.ValueListener;

class AddNewNoteSaveListener implements ValueListener {

    final AddNewNoteCallback parent;
    
    AddNewNoteSaveListener(AddNewNoteCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public void onValue(String key, Object obj) {
        this.parent.activity.mBase.setListener((ValueListener) null);
        if (this.parent.activity._progressDialog != null) {
            this.parent.activity._progressDialog.dismiss();
        }
        // Reset even when already null, so the next flow starts with no dialog recorded.
        this.parent.activity._progressDialog = null;

        this.parent.activity.goTemplatePage(null, false);
    }
    
}
