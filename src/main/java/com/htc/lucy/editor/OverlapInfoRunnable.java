/*
 * Reads the element's overlap info on a worker thread and posts OverlapMoveCheckRunnable to the
 * layer to compare it with the recorded point.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.OverlapInfo;

class OverlapInfoRunnable implements Runnable {
    final OverlapInfoCallback parent;

    OverlapInfoRunnable(OverlapInfoCallback overlapinfocallback) {
        parent = overlapinfocallback;
    }

    @Override
    public void run() {
        // If overlapInfo throws, the error is printed and no check is posted.
        try {
            OverlapInfo overlapinfo = parent.overlappable.overlapInfo();
            OverlapMoveCheckRunnable overlapmovecheckrunnable = new OverlapMoveCheckRunnable(this, overlapinfo);
            parent.layer.post(overlapmovecheckrunnable);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
