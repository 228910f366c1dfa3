/*
 * Runs after a delay set by RectClipClickListener and hides the overlap block, but only if shape
 * editing is still on and a context and block still exist.
 */
package com.htc.lucy.editor;

import android.view.View;

class HideOverlapBlockRunnable implements Runnable {
    final RectClipClickListener parent;

    HideOverlapBlockRunnable(RectClipClickListener rectclipclicklistener) {
        parent = rectclipclicklistener;
    }

    @Override
    public void run() {
        // State is checked again because it may have changed during the delay. For example,
        // toggling rect clip off in the meantime leaves the block visible.
        if (parent.layer._context != null && parent.layer._context.shapeState != null && parent.layer._context.shapeState.editing
                && parent.layer._overlapBlock != null)
            parent.layer._overlapBlock.setVisibility(View.INVISIBLE);
    }
}
