/*
 * Turns a shape drawn in the free-frame editor into a new "CustomFree" frame for the viewfinder
 * and the dragged note element. viewUpdated rejects small or invalid drawings, then builds the
 * frame from the editor's path, mask and cutting rectangle. It registers the frame with the shape
 * toolbar, makes it the viewfinder's shape, hides the editor and resizes the element's polygon.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.htc.doc.layoutEngine.api.MediaBlock;

import htc.note.lib.HtcCamFrame;
import htc.note.lib.HtcCamFreeFrameEditor;
import htc.note.lib.HtcCamShapeSrc;
import htc.note.lib.ICameraEditor;

/**
 * listener for frame updates.
 *
 */
class FrameUpdateListener implements HtcCamFreeFrameEditor.UpdateCallback {
        /**
         * outer instance reference.
         */
    final CameraView owner;
    
    /**
     * create instance and initialize fields.
     */
    FrameUpdateListener(CameraView instance) {
        owner = instance;
    }
    
    @Override
    public void viewUpdated() {
        RectF settings = owner.frameEditor.getCuttingRect(0);
                int lineWidth = owner.frameEditor.getBoundaryWidth();

                // Drawings 200 pixels or less in either dimension, or with an invalid mask, are
                // dropped, and the current shape stays.
                if (settings.width() <= 200 || settings.height() <= 200 || !owner.frameEditor.isMaskValid()) {
                    return;
                }

                // new shape.
                HtcCamFrame myFrame = new HtcCamFrame(
                        "CustomFree",
                        owner.shapeSource.createANewShape(owner.frameEditor.getPathData(), settings),
                        owner.frameEditor.get4BytesAlignedMask(),
                        owner.shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.SQUARE));
                final Rect imageBound = new Rect();
                // The image bound is the cutting rectangle grown by the boundary width and clamped
                // to the editor. With lineWidth 16 and an editor 640 wide, left 10 becomes 0 and
                // right 600 becomes 616.
                imageBound.left = settings.left - lineWidth > 0 ? (int) (settings.left - lineWidth) : 0;
                imageBound.right = settings.right + lineWidth < owner.frameEditor.getWidth() ? (int) (settings.right + lineWidth) : (int) owner.frameEditor.getWidth();
                imageBound.top = settings.top - lineWidth > 0 ? (int) (settings.top - lineWidth) : 0;
                imageBound.bottom = settings.bottom + lineWidth < owner.frameEditor.getHeight() ? (int) (settings.bottom + lineWidth) : (int) owner.frameEditor.getHeight();
                myFrame.setImageBound(imageBound);
                // add frame
                if (((ICameraEditor) owner.viewfinder).getCurrentShape() != null) {
                    ((ICameraEditor) owner.viewfinder).getCurrentShape().uninitialize();
                }
                // The previous shape was uninitialized just above, before this frame replaces it,
                // and the new frame joins the toolbar's list.
                owner.frameManager.addFrame(myFrame);

                // notify listener.
                ((ICameraEditor) owner.viewfinder).setCurrentShape(myFrame);

                owner.frameEditor.setVisibility(View.INVISIBLE);

                float scale = 1f;
                if (owner.orientation != Orientation.ORIENT_PORTRAIT) {
                    // Outside portrait the polygon is sized by the display's scale ratio; in
                    // portrait the bound is used unscaled.
                    scale = owner.displayScale.scaleRatio;
                }
                // update vector element.
                if (owner.dragState != null && owner.dragState.currentElement != null) {
                    // media block of the dragged element.
                    final MediaBlock e = (MediaBlock) owner.dragState.currentElement;
                    EditorWebView webView = (EditorWebView) owner.document.getHostView();
                    float wvWidthScale = webView.getCurrentScale();
                    Rect bound = myFrame.getImageBound();
                    // The polygon uses the web view's current zoom together with the scaled bound
                    // size.
                    e.polygon(myFrame.getShapeData(wvWidthScale, (int) ((bound.right - bound.left) * scale), (int)((bound.bottom - bound.top) * scale)));
                    // Tells the viewfinder state listener to refresh so the element follows the
                    // new shape.
                    owner.viewfinderStateListener.viewfinderUpdate();
            }
    }
}
