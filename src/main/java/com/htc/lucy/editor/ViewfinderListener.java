/*
 * Reacts to viewfinder events from the camera library. On readiness it hides the overlay and
 * deactivates the editor on failure. On each update it copies rotation, scale and, for the
 * CustomFree shape, the image-bound offset into the drag state and commits the drag. On each move
 * it updates the drag position and starts an EdgeScrollTask loop if none is running; the scrolling
 * flag is shared with that task, which clears it when the drag leaves the edge bands.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;
import android.view.View;

import htc.note.lib.HtcCamFrame;
import htc.note.lib.ICameraEditor;

class ViewfinderListener implements ICameraEditor.ViewfinderStateListener {
    final CameraView editor;
    private float moveX;
    /**
     * EdgeScrollTask reads moveY to decide whether to scroll up or down.
     */
    float moveY;
    boolean scrolling;

    ViewfinderListener(CameraView editor) {
        this.editor = editor;
        this.scrolling = false;
    }

    @Override
    public void viewfinderReady(boolean success) {
        this.editor.overlayView.setVisibility(View.INVISIBLE);
        if (!success) {
            this.editor.setActiveWithFlag(false, true);
        }
    }

    @Override
    public void viewfinderUpdate() {
        float scaleX;
        if (this.editor.dragState != null) {
            EditState state = this.editor.dragState;
            float rotation = (float) this.editor.viewfinder.getRotation();
            state.rotation = rotation;
            if (this.editor.orientation == Orientation.ORIENT_PORTRAIT) {
                scaleX = (float) this.editor.viewfinder.getScaleX();
            } else {
                // In landscape, scaleRatio is divided out so scaleX is on the same scale as in
                // portrait, undoing the factor OrientationApplier multiplied in.
                scaleX = ((float) this.editor.viewfinder.getScaleX()) / this.editor.displayScale.scaleRatio;
            }
            this.editor.dragState.scaleX = scaleX;
            this.editor.viewScale = this.editor.dragState.scaleX;
            float centerX;
            float centerY;
            float radian;
            double x;
            double y;
            HtcCamFrame frame = ((ICameraEditor) this.editor.viewfinder).getCurrentShape();
            // Only the CustomFree shape gets its image-bound offset applied; other shapes keep
            // their earlier translateX and translateY.
            if (!(frame == null || !frame.getShapeName().equals("CustomFree"))) {
                Rect bound = frame.getImageBound();
                // This is the offset of the bound's centre from the view's centre, e.g. a bound
                // spanning 100 to 300 in a 300-wide view gives (400-300)/2 = 50.
                centerX = ((float) ((bound.right + bound.left) - ((int) (this.editor.viewfinder.getWidth())))) / 2.0f;
                centerY = ((float) ((bound.bottom + bound.top) - ((int) (this.editor.viewfinder.getHeight())))) / 2.0f;
                // degrees to radians
                radian = this.editor.viewfinder.getRotation() * 0.0174532f;
                // The offset is rotated by the viewfinder's rotation, then scaled, e.g. (50,0) at
                // 90 degrees becomes about (0,50) before scaling.
                x = centerX * Math.cos(radian) - centerY * Math.sin(radian);
                this.editor.dragState.translateX = (float) (this.editor.viewfinder.getScaleX() * x);
                EditState edit = this.editor.dragState;
                y = centerY * Math.cos(radian) + centerX * Math.sin(radian);
                edit.translateY = (float) (y * this.editor.viewfinder.getScaleY());
                centerX = ((float) (this.editor.viewfinder.getTranslationX())) + this.editor.viewfinder.getPivotX();
                centerY = ((float) (this.editor.viewfinder.getTranslationY())) + this.editor.viewfinder.getPivotY();
                this.editor.updateDragPosition(centerX, centerY);
            }
            // The drag is committed on every update while a drag state exists, whatever the shape.
            this.editor.commitDrag(true, true, null);
        }
        // Resetting scrolling on every update makes a running edge-scroll loop stop at its next
        // run.
        this.scrolling = false;
    }

    @Override
    public void viewfinderMove(float translateX, float translateY) {
        this.moveX = translateX;
        this.moveY = translateY;
        this.editor.updateDragPosition(this.moveX, this.moveY);
        EdgeScrollTask scrollTask = new EdgeScrollTask(this);
        // Only one scroll loop runs at a time: the task runs once at once and posts itself again
        // while the point stays near an edge; later moves only update moveY.
        if (!this.scrolling) {
            this.scrolling = true;
            scrollTask.run();
        }
    }
}
