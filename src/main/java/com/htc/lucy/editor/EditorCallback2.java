/*
 * Callbacks from a camera-frame editor to its host: a frame ready with its bitmaps, edit finished,
 * mode changed, reset, and busy state.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

import htc.note.lib.HtcCamFrame;

public interface EditorCallback2 {
    public void onFrameReady(Bitmap original, Bitmap thumbnail, HtcCamFrame frame);
    public void onEditFinished(boolean active);
    public void onItemChanged(final CameraMode current);
    public void onReset();
    public void setBusy(boolean busy);
}
