/*
 * Applies an orientation change to the viewfinder once OverlapInfoTask has read the overlap data.
 * When overlap data exists, it first works out the viewfinder's start point from the element's
 * position on screen. It then sets the viewfinder's orientation code and movement bounds, records
 * the orientation on the editor, rescales the viewfinder, moves the drag position to the
 * viewfinder's pivot and reports completion. It does nothing without a viewfinder or in MODE_NONE.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;

import htc.note.lib.ICameraEditor;

class OrientationApplier implements Runnable {
    final OverlapInfoTask task;

    OrientationApplier(OverlapInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.editor.viewfinder != null && CameraMode.MODE_NONE != this.task.editor.mode) {
            float pivotX;
            float pivotY;
            float align_y;
            if (this.task.overlap != null) {
                EditorWebView webView = (EditorWebView) this.task.editor.document.getHostView();
                if (this.task.animated) {
                    // When animated, the scroll callback gets the new overlap before the position
                    // is computed.
                    this.task.editor.scrollCallback.onOverlapChanged(this.task.overlap);
                }
                // The x pivot is position.first plus box.left, scaled to the screen, truncated,
                // then offset by scroll. E.g. 100+20 at scale 1.5 with scrollX 50 gives 130.
                pivotX = (float) (this.task.overlap.position.first + this.task.overlap.box.left);
                pivotX *= webView.getCurrentScale();
                pivotX = ((float) ((int) pivotX)) - ((float) webView.getScrollX());
                pivotY = (float) (this.task.overlap.position.second + this.task.overlap.box.top);
                pivotY *= webView.getCurrentScale();
                pivotY = ((float) ((int) pivotY)) - ((float) webView.getScrollY());
                // The start point moves back by half the overlap offset times the display density,
                // e.g. pivot 130 with offsetX 100 at density 2 gives 30; with no overlap the start
                // point is the viewfinder position captured by OverlapInfoTask.
                this.task.startX = pivotX - ((this.task.editor.displayScale.densityScale * this.task.overlap.offsetX) / 2.0f);
                this.task.startY = pivotY - ((this.task.editor.displayScale.densityScale * this.task.overlap.offsetY) / 2.0f);
            }
            // Landscape-left, landscape-right and portrait map to changeOrientation codes 1, 2 and
            // 0; both landscape cases use the landscape area bounds.
            if (this.task.orientation == Orientation.ORIENT_LANDSCAPE_LEFT) {
                ((ICameraEditor) this.task.editor.viewfinder).changeOrientation(1);
                ((ICameraEditor) this.task.editor.viewfinder).setVFMoveBoundary(new Rect(0, 0, this.task.editor.displayScale.landscapeAreaWidth, this.task.editor.displayScale.landscapeAreaHeight));
                // The landscape scale is viewScale times scaleRatio, e.g. 1.2 times 0.5 gives 0.6;
                // ViewfinderListener divides scaleRatio back out when it reads the scale.
                align_y = this.task.editor.viewScale * this.task.editor.displayScale.scaleRatio;
            } else if (this.task.orientation == Orientation.ORIENT_LANDSCAPE_RIGHT) {
                ((ICameraEditor) this.task.editor.viewfinder).changeOrientation(2);
                ((ICameraEditor) this.task.editor.viewfinder).setVFMoveBoundary(new Rect(0, 0, this.task.editor.displayScale.landscapeAreaWidth, this.task.editor.displayScale.landscapeAreaHeight));
                align_y = this.task.editor.viewScale * this.task.editor.displayScale.scaleRatio;
            } else {
                ((ICameraEditor) this.task.editor.viewfinder).changeOrientation(0);
                ((ICameraEditor) this.task.editor.viewfinder).setVFMoveBoundary(new Rect(0, 0, this.task.editor.displayScale.portraitAreaWidth, this.task.editor.displayScale.portraitAreaHeight));
                align_y = this.task.editor.viewScale;
            }
            // ViewfinderListener reads this orientation to decide whether to divide out
            // scaleRatio.
            this.task.editor.orientation = this.task.orientation;
            this.task.editor.setViewfinderScale(this.task.startX, this.task.startY, align_y);
            // The translation plus the pivot gives the viewfinder's pivot point in parent
            // coordinates, read after rescaling.
            pivotX = ((float) (this.task.editor.viewfinder.getTranslationX())) + this.task.editor.viewfinder.getPivotX();
            pivotY = ((float) (this.task.editor.viewfinder.getTranslationY())) + this.task.editor.viewfinder.getPivotY();
            this.task.editor.updateDragPosition(pivotX, pivotY);
            // The callback is reached only on this path; without a viewfinder or in MODE_NONE it
            // is never called.
            if (this.task.callback != null) {
                this.task.callback.onComplete();
            }
        }
    }
}
