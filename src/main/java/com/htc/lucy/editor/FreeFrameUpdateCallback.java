/*
 * Runs on every change to the free-frame drawing. It turns the first cutting rectangle and the
 * mask into a new "CustomFree" frame and installs it as the image editor's shape. A drawing is
 * ignored when its rectangle is not larger than boundary in both directions or when its mask is
 * invalid. The frame takes its texture from the square shape.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;
import android.graphics.RectF;

import htc.note.lib.HtcCamFrame;
import htc.note.lib.HtcCamFreeFrameEditor;
import htc.note.lib.HtcCamShapeSrc;
import htc.note.lib.IImageEditor;

class FreeFrameUpdateCallback implements HtcCamFreeFrameEditor.UpdateCallback {

    final OverlapLayer layer;
    final HtcCamFreeFrameEditor freeFrameEditor;
    final int boundary;
    final IImageEditor imageEditor;

    FreeFrameUpdateCallback(OverlapLayer layer_, HtcCamFreeFrameEditor freeFrameEditor_, int boundary_, IImageEditor imageEditor_) {
        layer = layer_;
        freeFrameEditor = freeFrameEditor_;
        boundary = boundary_;
        imageEditor = imageEditor_;
    }

    @Override
    public void viewUpdated() {
        // Index 0 selects the first cutting rectangle.
        RectF rectF = freeFrameEditor.getCuttingRect(0);

        int boundaryWidth = freeFrameEditor.getBoundaryWidth();
        // Both sides must exceed boundary; for example, with boundary 20 a 20 x 300 rectangle is
        // ignored.
        if (rectF.width() <= boundary || rectF.height() <= boundary) return;

        if (freeFrameEditor.isMaskValid()) {
            HtcCamFrame newFrame = new HtcCamFrame("CustomFree",
                    layer._context.shapeState.shapeSource.createANewShape(freeFrameEditor.getPathData(), rectF),
                    freeFrameEditor.get4BytesAlignedMask(),
                    layer._context.shapeState.shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.SQUARE));
            Rect bound = new Rect();
            // The image bound grows the cutting rectangle by boundaryWidth on every side, clamped
            // to 0..width and 0..height. For example, with width 500 and boundaryWidth 10, left 5
            // and right 495 give a bound from 0 to 500.
            bound.left = rectF.left - boundaryWidth > 0 ? (int) (rectF.left - boundaryWidth) : 0;
            bound.right = rectF.right + boundaryWidth < freeFrameEditor.getWidth() ? (int) (rectF.right + boundaryWidth) : freeFrameEditor.getWidth();
            bound.top = rectF.top - boundaryWidth > 0 ? (int) (rectF.top - boundaryWidth) : 0;
            bound.bottom = rectF.bottom + boundaryWidth < freeFrameEditor.getHeight() ? (int) (rectF.bottom + boundaryWidth) : freeFrameEditor.getHeight();
            newFrame.setImageBound(bound);
            // The old shape is uninitialized while still current and then replaced, the same swap
            // the shape buttons perform.
            imageEditor.getCurrentShape().uninitialize();
            imageEditor.setCurrentShape(newFrame);
        }
    }
}
