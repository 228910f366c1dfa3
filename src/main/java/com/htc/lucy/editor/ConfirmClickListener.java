/*
 * On confirm, asks the edit callback whether it handles the selected block. If it does, the
 * selection and dirty flag are cleared. The layer then finishes either way, without this path
 * setting busy.
 */
package com.htc.lucy.editor;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final OverlapLayer layer;

    ConfirmClickListener( OverlapLayer overlapLayer_ ) {
        layer = overlapLayer_ ;
    }

    @Override
    public void onClick(View v) {
        // ignore taps while another operation is in progress
        if (layer._context == null || layer._context.busy) { return; }
        try {
            // With no edit callback, the click does nothing.
            if (layer._editCallback != null) {
                // Relies on a block being selected; its id is what the callback decides on.
                if (layer._editCallback.shouldHandle(layer._context.selectedBlock.id())) {
                    layer._context.selectedBlock = null;
                    layer._context.selectedView = null;
                    layer._context.selectedData = null;
                    layer._context.dirty = false;
                }
                // Runs whether or not the callback handled the block.
                layer.finish(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
