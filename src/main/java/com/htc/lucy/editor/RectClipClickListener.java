/*
 * Switches the overlap's rectangular clip mode on and off. A click in rect mode leaves it, removes
 * the image editor and shows the overlap block again. Otherwise it prepares the image editor with
 * a rect shape, or swaps an existing shape for one. The clip editor is then reset to that region
 * with a free aspect ratio, and shown while the free-shape editor is hidden.
 * HideOverlapBlockRunnable hides the overlap block after a delay. shapeState is updated last.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;
import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.util.AppConfig;

import htc.note.lib.ClipEditor;
import htc.note.lib.IImageEditor;

class RectClipClickListener implements View.OnClickListener {
    final OverlapLayer layer;
    final HtcImageButton button;

    RectClipClickListener(OverlapLayer overlaplayer, HtcImageButton htcimagebutton) {
        layer = overlaplayer;
        button = htcimagebutton;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while there is no context or the context is busy.
        if (layer._context == null || layer._context.busy)
            return;
        try {
            // A second click while already in rect mode switches it off and returns.
            if (layer._context.shapeState.editing && layer._context.shapeState.shapeType == ShapeType.Rect) {
                layer._context.shapeState.editing = false;
                layer._context.shapeState.shapeType = ShapeType.None;
                // On legacy Android the background goes back to a software layer on exit, and
                // switches to a hardware layer on entry below.
                if (AppConfig.isLegacyAndroid && layer._background != null)
                    layer._background.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                layer.resetMenu();
                layer.removeImageEditor();
                layer._overlapBlock.setVisibility(View.VISIBLE);
                return;
            }
            if (AppConfig.isLegacyAndroid && layer._background != null)
                layer._background.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            Rect rect;
            // Not editing yet: prepare the editor with a rect shape, then read its region. Editing
            // another shape: read the region first, then uninitialize and replace the shape, so
            // the rect starts from the old shape's region.
            if (!layer._context.shapeState.editing) {
                layer.prepareImageEditor(layer.getShape(ShapeType.Rect));
                rect = layer.getImageEditorROI(layer._context.shapeState.editing);
            } else {
                rect = layer.getImageEditorROI(layer._context.shapeState.editing);
                ((IImageEditor) (layer._imageEditor)).getCurrentShape().uninitialize();
                ((IImageEditor) (layer._imageEditor)).setCurrentShape(layer.getShape(ShapeType.Rect));
            }
            ((ClipEditor) (layer._clipEditor)).keepSquareRatio(false);
            ((ClipEditor) (layer._clipEditor)).resetPoints(rect);
            ((ClipEditor) (layer._clipEditor)).update();
            // The menu is reset before the button is set on, so the button stays on.
            layer.resetMenu();
            button.setColorOn(true);
            layer._freeShapeEditor.setVisibility(View.INVISIBLE);
            layer._clipEditor.setVisibility(View.VISIBLE);
            Runnable runnable = new HideOverlapBlockRunnable(this);
            // The block is hidden 200 ms later, and only if editing is still on at that moment.
            layer.postDelayed(runnable, 200L);
            // The state is set only after every step above has succeeded. An exception leaves the
            // previous state, but any steps already done stay done.
            layer._context.shapeState.editing = true;
            layer._context.shapeState.shapeType = ShapeType.Rect;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
