/*
 * Saves on tap. With an image editor open, the shaped result is saved through it. Otherwise the
 * selected block's order is adjusted if nothing has been committed, and the layer finishes.
 */
package com.htc.lucy.editor;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    final OverlapLayer layer;

    SaveClickListener( OverlapLayer overlapLayer_ ) {
        layer = overlapLayer_ ;
    }

    @Override
    public void onClick(View v) {
        // ignore taps while another operation is in progress
        if (layer._context == null || layer._context.busy) { return; }
        // Set before either path, so further taps guarded by busy are ignored while the save runs.
        layer._context.busy = true;
        if( layer._imageEditor != null ) {
            layer.saveEditingResult();
        } else {
            if (layer._context.committed == false) {
                layer._context.selectedBlock.adjustOrder();
            }
            layer.finish(false);
        }
    }

}
