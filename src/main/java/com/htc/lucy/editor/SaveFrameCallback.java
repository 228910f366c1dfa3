/*
 * Receives the saved viewfinder frame. It stores the full bitmap on the editor and passes both
 * bitmaps and the selected frame to the camera callback, or deactivates the editor when there is
 * no callback; in both cases it then ends the capturing state.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

import htc.note.lib.ICameraEditor;

class SaveFrameCallback implements ICameraEditor.SaveCallback {
    final CameraView editor;

    SaveFrameCallback(CameraView editor) {
        this.editor = editor;
    }

    @Override
    public void onSave(Bitmap fullBmp, Bitmap thumbnail) {
        this.editor.previewBitmap = fullBmp;
        if (this.editor.cameraCallback != null) {
            this.editor.cameraCallback.onFrameReady(this.editor.previewBitmap, thumbnail, this.editor.frameManager.getSelectedFrame());
        } else {
            this.editor.setActiveWithFlag(false, true);
        }
        this.editor.setIsOnCapturing(false);
    }
}
