/*
 * Toggles heart-shaped cropping of the selected block. A tap while no shape, or another shape, is
 * being edited installs the heart shape and shows the clip editor with square-ratio handles. A tap
 * while heart is already active ends editing and removes the editor. The layer context's
 * shapeState records the active shape. A delayed HeartOverlapHider hides the overlap block once
 * editing has started.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;
import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.util.AppConfig;

import htc.note.lib.ClipEditor;
import htc.note.lib.IImageEditor;

class HeartShapeClickListener implements View.OnClickListener {

    final OverlapLayer layer;
    final HtcImageButton button;

    HeartShapeClickListener(OverlapLayer overlapLayer_, HtcImageButton button_) {
        layer = overlapLayer_;
        button = button_;
    }

    @Override
    public void onClick(View v) {
        // Ignored when there is no editing context or another operation holds busy.
        if (layer._context == null || layer._context.busy) { return; }
        try {
            // Stays true unless Heart is the shape being edited. So a tap during another shape's
            // editing switches to heart instead of ending editing.
            boolean originFree = true;
            if (layer._context.shapeState.editing) {
        		if (layer._context.shapeState.shapeType == ShapeType.Heart) {
                    originFree = false;
                }
            }
            if (originFree) {
                // On legacy Android the background uses a hardware layer while editing and returns
                // to a software layer when editing ends.
                if (AppConfig.isLegacyAndroid) {
		    if (layer._background!=null )
                	    layer._background.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                Rect imageEditorROI = null;
                // A new editor is built around the heart shape before the region of interest is
                // read. An existing editor has its region read first, and then its old shape is
                // uninitialized and replaced and the crop area reset.
                if (!layer._context.shapeState.editing) {
                    layer.prepareImageEditor(layer.getShape(ShapeType.Heart));
                    imageEditorROI = layer.getImageEditorROI(layer._context.shapeState.editing);
                } else {
                    imageEditorROI = layer.getImageEditorROI(layer._context.shapeState.editing);
                    ((IImageEditor)layer._imageEditor).getCurrentShape().uninitialize();
                    ((IImageEditor)layer._imageEditor).setCurrentShape(layer.getShape(ShapeType.Heart));
                    ((IImageEditor)layer._imageEditor).resetCropArea();
                }
                ((ClipEditor)layer._clipEditor).keepSquareRatio(true);
                ((ClipEditor)layer._clipEditor).resetPoints(imageEditorROI);
                ((ClipEditor)layer._clipEditor).update();
                
                layer.resetMenu(); // reset menu items' state

                button.setColorOn(true);
                // Heart crops through the clip editor's handles, so the free-shape editor is
                // hidden.
                layer._freeShapeEditor.setVisibility(View.INVISIBLE);
                layer._clipEditor.setVisibility(View.VISIBLE);
                // The hider reads editing when it fires, so the state below is set in this same
                // call.
                layer.postDelayed(new HeartOverlapHider(this), 200);
                // Written only after every setup call succeeds; if one throws, the catch leaves
                // the previous state.
                layer._context.shapeState.editing = true;
                layer._context.shapeState.shapeType = ShapeType.Heart;
            } else {
                // Toggle-off path: state is cleared, then the editor is removed and the overlap
                // block shown again.
                layer._context.shapeState.editing = false;
                layer._context.shapeState.shapeType = ShapeType.None;
                if (AppConfig.isLegacyAndroid) {
		    if (layer._background!=null )
                          layer._background.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                layer.resetMenu(); // reset menu items' state
                layer.removeImageEditor();
                layer._overlapBlock.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failed toggle is not rolled back.
            e.printStackTrace();
        }
    }
}
