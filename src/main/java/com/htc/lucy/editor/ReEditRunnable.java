/*
 * Background task that looks up the pending re-edit block by id and opens it for free-draw
 * re-editing; a failure in the lookup or the re-edit is only printed.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.BlockElement;

class ReEditRunnable implements Runnable {
    final NormalModeCallback callback;
    final String reEditObjId;

    ReEditRunnable(NormalModeCallback callback, String reEditObjId) {
        this.callback = callback;
        this.reEditObjId = reEditObjId;
    }

    @Override
    public void run() {
        try {
            BlockElement blockElement = callback.activity.mHelper.document.getAreaHelper().getBlockElement(reEditObjId);
            callback.activity.freeDrawReEdit(blockElement, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
