/*
 * Lays out a block after its shape has been applied. Under the shared layer lock it sizes the
 * block to the original dimensions divided by scale, and resets rotation and scale on both the
 * context and the block. It then sets the block's polygon from the frame and moves its position
 * back into range. Nothing happens if the context was cleared first.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.doc.layoutEngine.api.Pair2;

import htc.note.lib.HtcCamFrame;

class ShapeLayoutRunnable implements Runnable {

    final OverlapLayer layer;
    final MediaBlock layoutElement;
    final int originalWidth;
    final float scale;
    final int originalHeight;
    final HtcCamFrame frame;
    final int margin;
    final int limit;

    ShapeLayoutRunnable(OverlapLayer layer_, MediaBlock layoutElement_, int originalWidth_, float scale_, int originalHeight_, HtcCamFrame frame_, int margin_, int limit_) {
        layer = layer_;
        layoutElement = layoutElement_;
        originalWidth = originalWidth_;
        scale = scale_;
        originalHeight = originalHeight_;
        frame = frame_;
        margin = margin_;
        limit = limit_;
    }

    @Override
    public void run() {
        synchronized (OverlapLayer.mLock) {
            if (layer._context != null) {
                // For example, originalWidth 600 with scale 1.5 gives a width of 400; the int cast
                // truncates any fraction.
                layoutElement.width((int) (originalWidth / scale));
                layoutElement.height((int) (originalHeight / scale));
                layer._context.rotation = 0;
                layoutElement.rotateAngle(0.0);
                layer._context.scale = 1.0F;
                layoutElement.scale(new Pair2<Double>(1.0, 1.0));
                // The frame's shape data is computed from the same scale and original dimensions
                // used for the size above.
                layoutElement.polygon(frame.getShapeData(scale, originalWidth, originalHeight));
                // keep the block inside the horizontal limits and below the top edge
                if (layer._context.position.first < margin) {
                    layer._context.position.first = margin;
                    layoutElement.position(layer._context.position);
                    layer._context.dirty = false;
                } else if (layer._context.position.first > (limit - margin)) {
                    layer._context.position.first = limit - margin;
                    layoutElement.position(layer._context.position);
                    layer._context.dirty = false;
                }
                // A negative y is moved to margin, not to 0; for example, margin 20 turns y = -5
                // into 20.
                if (layer._context.position.second < 0) {
                    layer._context.position.second = margin;
                    layoutElement.position(layer._context.position);
                    layer._context.dirty = false;
                }
            }
        }
    }

}
