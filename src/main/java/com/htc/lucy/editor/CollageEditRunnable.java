/*
 * Runs on the UI thread to switch the collage editor to a newly hit area. It first saves the
 * pending edits of an editable editor and scrolls to the top for the Polaroid template in
 * portrait, then prepares the editor for the hit. Nothing happens while a dialog is shown.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.HitResult;

class CollageEditRunnable implements Runnable {
    final CollageCallback callback;
    final HitResult hitResult;

    CollageEditRunnable(CollageCallback callback, HitResult hitResult) {
        this.callback = callback;
        this.hitResult = hitResult;
    }

    @Override
    public void run() {
        if (!callback.activity.isShowDialog()) {
            if (callback.activity.mCollageEditor != null && callback.activity.mCollageEditor.isEditable())
                callback.activity.mCollageEditor.saveEdits(false, false);
            if (null != callback.activity.mCurTemplate &&
                callback.activity.mCurTemplate.equals("PolaroidTemplate") &&
                callback.activity.mIsPortrait) {
                callback.activity.mEditorView.scrollTo(0, 0);
            }
            callback.activity.prepareCollageEdior(hitResult);
        }
    }
}
