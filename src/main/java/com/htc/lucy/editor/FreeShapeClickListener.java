/*
 * Toggles free-drawn cropping of the selected block. A tap while no shape, or another shape, is
 * being edited installs the free shape in the image editor and shows the free-shape editor instead
 * of the clip editor. A tap while free editing is already active ends editing and removes the
 * editor. The layer context's shapeState records the active shape. A delayed FreeOverlapHider
 * hides the overlap block after editing starts.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.util.AppConfig;

import htc.note.lib.IImageEditor;

class FreeShapeClickListener implements View.OnClickListener {

    final OverlapLayer layer;
    final HtcImageButton button;

    FreeShapeClickListener(OverlapLayer overlapLayer_, HtcImageButton button_) {
        layer = overlapLayer_;
        button = button_;
    }

    @Override
    public void onClick(View v) {
        // Ignored when there is no editing context or another operation holds busy.
        if (layer._context == null || layer._context.busy) { return; }
        try {
            // Stays true unless Free is the shape being edited. So a tap during circle, heart or
            // star editing switches shapes instead of ending editing.
            boolean originFree = true;
            if (layer._context.shapeState.editing) {
            	if (layer._context.shapeState.shapeType == ShapeType.Free) {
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
                // With no editor yet, prepareImageEditor builds it around the free shape.
                // Otherwise the current shape is uninitialized and replaced, and the crop area is
                // reset. Unlike the clip-based shapes, no region of interest is read here.
                if (!layer._context.shapeState.editing) {
                    layer.prepareImageEditor(layer.getShape(ShapeType.Free));
                } else {
                    ((IImageEditor)layer._imageEditor).getCurrentShape().uninitialize();
                    ((IImageEditor)layer._imageEditor).setCurrentShape(layer.getShape(ShapeType.Free));
                    ((IImageEditor)layer._imageEditor).resetCropArea();
                }
                layer.resetMenu(); // reset menu items' state
                button.setColorOn(true);
                // Free shapes are drawn in the free-shape editor, so it is shown and the clip
                // editor hidden.
                layer._freeShapeEditor.setVisibility(View.VISIBLE);
                layer._clipEditor.setVisibility(View.INVISIBLE);
                // The hider checks editing when it runs, so the state below must already be set by
                // then.
                layer.postDelayed(new FreeOverlapHider(this), 200);
                // Written only after setup succeeds; an exception above leaves editing and
                // shapeType unchanged.
                layer._context.shapeState.editing = true;
                layer._context.shapeState.shapeType = ShapeType.Free;
            } else {
                // Toggle-off path: state is cleared, the editor is removed and the overlap block
                // is shown again.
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
            // Exceptions are printed and swallowed, so a partial switch is not rolled back.
            e.printStackTrace();
        }
    }
}
