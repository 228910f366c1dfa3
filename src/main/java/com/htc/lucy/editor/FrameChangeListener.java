/*
 * Applies a frame chosen from the shape toolbar to the camera and to the note element being
 * dragged. onFrame sets the frame on the viewfinder, then rebuilds the dragged media block's
 * polygon and commits its position through CameraView's drag methods. Finally it shows or hides
 * the free-frame editor. It does nothing until CameraView is active, because mode stays MODE_NONE
 * until setActiveState(true) runs.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.doc.layoutEngine.api.MediaBlock;

import htc.note.lib.HtcCamFrame;
import htc.note.lib.ICameraEditor;

/**
 * Listener for frame changes.
 *
 */
class FrameChangeListener implements FrameCallback {
        /**
         * outer instance reference.
         */
    final CameraView owner;
    
    /**
     * create instance and initialize fields.
     */
    FrameChangeListener(CameraView instance) {
        owner = instance;
    }
    
    @Override
    public void onFrame(HtcCamFrame frame) {
                // not apply if current capture mode is none.
                if (owner.viewfinder == null || CameraMode.MODE_NONE == owner.getMode()) {
                    // While the camera is inactive or released, frame picks are ignored, so the
                    // viewfinder keeps its previous shape.
                    return;
                }
                // reset frame.
                ((ICameraEditor) owner.viewfinder).setCurrentShape(frame);
                // update frame for advanced element.
                if (owner.dragState != null && owner.dragState.currentElement != null) {
                    MediaBlock e = (MediaBlock) owner.dragState.currentElement;
                    owner.document.getHostView();
                    float scale = owner.displayScale.densityScale;
                    if (frame != null) {
                        // Square and Default shapes take the viewfinder's full width and height.
                        // Every other shape is sized height by height, so a 640x480 preview gives
                        // a 480x480 circle, heart or star.
                        if (frame.getShapeName().equals("Square") || frame.getShapeName().equals("Default")) {
                            e.polygon(frame.getShapeData(scale, owner.viewfinder.getWidth(), owner.viewfinder.getHeight()));
                        }
                        else {
                            e.polygon(frame.getShapeData(scale, owner.viewfinder.getHeight(), owner.viewfinder.getHeight()));
                        }
                    }
                    // reset by view finder.
                    owner.dragState.translateX = 0;
                    owner.dragState.translateY = 0;
                    if (!owner.gestureDisabled) {
                        // Passes the viewfinder's centre in view coordinates; for example, a
                        // translation of 100 and a pivot of 320 give x = 420. updateDragPosition
                        // then adds the web view scroll and divides by its zoom.
                        owner.updateDragPosition(owner.viewfinder.getTranslationX() + owner.viewfinder.getPivotX(), owner.viewfinder.getTranslationY() + owner.viewfinder.getPivotY());
                        // finish=true commits even when no drag move happened, so the new polygon
                        // is written straight away.
                        owner.commitDrag(true, true, null);
                    }
                    
                }
                // for default frame
                if (frame != null && frame.getShapeName() == "Default" && !owner.gestureDisabled) {
                    // Copies the viewfinder's position, scale and rotation so the frame editor
                    // sits exactly over the preview. isPointInFrame reads these same transforms to
                    // hit-test touches.
                    owner.frameEditor.setX(owner.viewfinder.getX());
                    owner.frameEditor.setY(owner.viewfinder.getY());
                    owner.frameEditor.setScaleX(owner.viewfinder.getScaleX());
                    owner.frameEditor.setScaleY(owner.viewfinder.getScaleY());
                    owner.frameEditor.setRotation(owner.viewfinder.getRotation());
                    owner.frameEditor.setVisibility(View.VISIBLE);
                } else {
                    owner.frameEditor.setVisibility(View.INVISIBLE);
                }
    }
}
