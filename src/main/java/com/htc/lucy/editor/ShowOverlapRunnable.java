/*
 * Runs on the layer when DragInRunnable refuses a drop: it highlights the overlap block, disables
 * the footer Done button, and completes the drag's callback.
 */
package com.htc.lucy.editor;

class ShowOverlapRunnable implements Runnable {
    final DragInRunnable parent;

    ShowOverlapRunnable(DragInRunnable draginrunnable) {
        parent = draginrunnable;
    }

    @Override
    public void run() {
        if (parent.layer._overlapBlock != null) {
            parent.layer._overlapBlock.setHighlighted(true);
            parent.layer.setFooterDoneEnable(false);
            // Unlike DragInFinishRunnable, the callback is skipped when there is no overlap block.
            if (parent.callback != null)
                parent.callback.onComplete();
        }
    }
}
