/*
 * Receives the bitmap produced by the image editor's save and passes it to the layer's applyShape.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

import htc.note.lib.IImageEditor;

class SaveResultCallback implements IImageEditor.SaveCallback {

    final OverlapLayer layer;
    
    SaveResultCallback(OverlapLayer overlapLayer) {
        layer = overlapLayer;
    }

    @Override
    public void onSave(Bitmap bitmap) {
        layer.applyShape(bitmap);
    }
}
