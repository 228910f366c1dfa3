/*
 * Replays the saved long-press event on the host view when the edit start reports that it did not
 * handle the touch.
 */
package com.htc.lucy.editor;

class TouchForwardCallback implements ResultCallback {
    final HitTestResultRunnable parent;

    TouchForwardCallback(HitTestResultRunnable hittestresultrunnable) {
        parent = hittestresultrunnable;
    }

    @Override
    public void onResult(boolean handled) {
        // Handled touches are dropped, so the host view never sees them.
        if (!handled)
            parent.parent.hostView.onTouchEvent(parent.parent.copyEvent);
    }
}
