/*
 * Ends a move under OverlapLayer.mLock. If a context exists, it zeroes the move offset, turns
 * auto-scroll off and sets the mode back to None. A pending AutoScrollTask then fails its checks
 * and stops.
 */
package com.htc.lucy.editor;

class ResetMoveCallback implements TaskCallback
{

    ResetMoveCallback(OverlapLayer overlaplayer) {
        layer = overlaplayer;
    }
    public void onComplete(){
        synchronized (OverlapLayer.mLock) {
            if (layer._context == null)
                return;

            layer._context.moveOffset.first = 0;
            layer._context.moveOffset.second = 0;
            layer._context.autoScroll = false;
            layer._context.mode = EditMode.None;
            return;
        }
    }
    final OverlapLayer layer;
}
