/*
 * Decides what to do with a long press in text when the edit start did not handle it: the saved
 * original touch is replayed on the host view so text can be selected.
 */
package com.htc.lucy.editor;

class TextSelectCallback implements ResultCallback {
    final HitTestResultRunnable parent;

    TextSelectCallback(HitTestResultRunnable hittestresultrunnable) {
        parent = hittestresultrunnable;
    }

    @Override
    public void onResult(boolean handled) {
        // Replay happens only when the press was unhandled, no plug-in edit callback is active,
        // and enableTextSelect is set.
        if (!handled)
            if (parent.parent.listener.layer._plugInEditCallback == null ||
                    !parent.parent.listener.layer._plugInEditCallback.isActive()) {
                if (parent.parent.listener.layer.enableTextSelect)
                    parent.parent.hostView.onTouchEvent(parent.parent.copyEvent);
            }
    }
}
