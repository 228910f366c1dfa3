/*
 * Reads the edited element's overlap info and then posts an OrientationApplier on the given
 * handler to apply the orientation with it. The viewfinder's position at construction is the
 * default start point, and it is used unchanged when no overlap is read.
 */
package com.htc.lucy.editor;

import android.os.Handler;

import com.htc.doc.layoutEngine.api.OverlapInfo;

class OverlapInfoTask implements Runnable {
    final CameraView editor;
    final Orientation orientation;
    final Handler handler;
    final boolean animated;
    /**
     * overlap, startX and startY are written again by OrientationApplier.
     */
    OverlapInfo overlap;
    float startX;
    float startY;
    final TaskCallback callback;

    OverlapInfoTask(CameraView editor, Handler handler, boolean animated, Orientation orientation, TaskCallback callback) {
        this.editor = editor;
        this.handler = handler;
        this.animated = animated;
        this.orientation = orientation;
        this.callback = callback;
        this.startX = this.editor.viewfinder.getX();
        this.startY = this.editor.viewfinder.getY();
    }

    @Override
    public void run() {
        // If reading fails or there is no drag state, overlap stays null, but the applier is still
        // posted.
        try {
            if (this.editor.dragState != null) {
                this.overlap = this.editor.dragState.currentElement.overlapInfo();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        this.handler.post(new OrientationApplier(this));
    }
}
