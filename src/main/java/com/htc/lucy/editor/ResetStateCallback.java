/*
 * Resets a drag once it completes by clearing the move offset and setting the edit mode back to
 * None.
 */
package com.htc.lucy.editor;

class ResetStateCallback implements TaskCallback {
    final OverlapLayer layer;

    ResetStateCallback(OverlapLayer overlaplayer) {
        layer = overlaplayer;
    }

    @Override
    public void onComplete() {
        // Holds the shared layer lock so this reset cannot interleave with other tasks that use
        // it, such as SizeChangeRunnable.
        synchronized (OverlapLayer.mLock) {
            if (layer._context != null) {
                layer._context.moveOffset.first = 0;
                layer._context.moveOffset.second = 0;
                layer._context.mode = EditMode.None;
            }
        }
    }
}
