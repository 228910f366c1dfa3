/*
 * Leaves the editing session. If the context is committed, the original scale, rotation and
 * position are restored and pushed back through tryDragIn, and ExitCallback finishes the layer
 * when that completes. Otherwise the context is marked committed and the layer finishes at once.
 */
package com.htc.lucy.editor;

import android.view.View;

class ConfirmExitClickListener implements View.OnClickListener {

    final OverlapLayer layer;

    ConfirmExitClickListener( OverlapLayer overlapLayer_ ) {
        layer = overlapLayer_ ;
    }

    @Override
    public void onClick(View v) {
        // ignore taps while another operation is in progress
        if (layer._context == null || layer._context.busy) { return; }
        // Set before either path, so taps guarded by busy are ignored while the asynchronous
        // restore runs.
        layer._context.busy = true;
        if (layer._context.committed) {
            // restore the saved scale, rotation and position before leaving
            layer._context.transforming = false;
            layer._context.scale = layer._context.originalScale;
            layer._context.rotation = layer._context.originalRotation;
            layer._context.position = layer._context.originalPosition;
            // A null first argument and true are passed along with the callback that completes the
            // exit.
            layer.tryDragIn(null,true, new ExitCallback(this));

        } else {
            layer._context.committed = true;
            layer.finish(false);
        }
    }
}
