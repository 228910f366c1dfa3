/*
 * Runs when block removal is confirmed. It removes the selected block, reports the change to the
 * edit callback and clears the selection. It then marks the context committed and not dirty,
 * redraws the footer and finishes the layer.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    DeleteConfirmClickListener(DeleteClickListener owner_) {
        owner = owner_;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.layer._dialog = null;
        if (owner.layer._context != null) {
            // remove(false) runs before onElementChanged, so the callback receives a block that
            // has already been removed. The selection fields are cleared only after that call.
            owner.layer._context.selectedBlock.remove(false);
            if (owner.layer._editCallback != null) {
                owner.layer._editCallback.onElementChanged(owner.layer._context.selectedBlock);
            }
            owner.layer._context.selectedBlock = null;
            owner.layer._context.selectedView = null;
            owner.layer._context.selectedData = null;
            owner.layer._context.committed = true;
            owner.layer._context.dirty = false;
        // Everything after dropping the dialog reference is skipped when the context is already
        // gone.
        owner.refreshFooterButtons();
        owner.layer.finish(false);
        }
    }
}
