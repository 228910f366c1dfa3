/*
 * Save-result callback for the periodic auto-save that shows the auto-saving toast only when the
 * save reports needSave as true.
 */
package com.htc.lucy.editor;

import com.htc.lucy.R;

class AutoSaveCallback implements DirtyCheckListener {
    final AutoSaveRunnable owner;

    AutoSaveCallback(AutoSaveRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onSaveFinished(boolean needSave) {
        if (needSave) {
            owner.activity.showToast(owner.activity.getResources().getString(R.string.note_auto_saving));
        }
    }
}
