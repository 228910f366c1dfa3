/*
 * Runs on the layer after a drag-in attempt: it shows whether the element landed outside its area
 * and then completes the drag's callback.
 */
package com.htc.lucy.editor;

class DragInFinishRunnable implements Runnable {
    final DragInRunnable parent;
    /**
     * Holds the outOfArea result from DragInRunnable: true means the drop fell outside.
     */
    final boolean done;

    DragInFinishRunnable(DragInRunnable draginrunnable, boolean outOfArea) {
        parent = draginrunnable;
        done = outOfArea;
    }

    @Override
    public void run() {
        if (parent.layer._overlapBlock != null) {
            // Out of area: highlight the overlap block and turn off the menu and the footer Done
            // button. Inside: clear the highlight and turn both back on.
            parent.layer._overlapBlock.setHighlighted(done);
            parent.layer.enableMenu(!done);
            boolean enable = !done;
            parent.layer.setFooterDoneEnable(enable);
        }
        // The callback runs even when there is no overlap block.
        if (parent.callback != null)
            parent.callback.onComplete();
    }
}
