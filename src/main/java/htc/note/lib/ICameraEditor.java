/*
 * Declares, without implementing, a camera-viewfinder editor that can be toggled, moved within
 * bounds, given an HtcCamFrame shape and an orientation, and asked to take or save a picture, with
 * results returned through its nested callbacks.
 */
package htc.note.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;

public interface ICameraEditor {

    public boolean isVFOnEdit();
    public void    setVFStateListener(ViewfinderStateListener listener);
    public void    setVFMoveBoundary(Rect rect);
    public void    setCurrentShape(HtcCamFrame FrameID);
    public HtcCamFrame   getCurrentShape();
    public boolean activeVF();
    public void    deactiveVF();
    public int     getOrientation();
    public void    changeOrientation(int previewDegree);
    public boolean isCameraExist();
    public void    takingPicture(Camera.AutoFocusCallback afc);
    public void    saveCurrentFrame(SaveCallback sc);

    /**
     * The editor reports viewfinder changes, moves and readiness through this listener.
     */
    public interface ViewfinderStateListener {
        public void viewfinderUpdate();
        public void viewfinderMove(float dx, float dy);
        public void viewfinderReady(boolean isReady);
    }

    /**
     * Receives the saved picture together with a thumbnail.
     */
    public interface SaveCallback {
        public void onSave(Bitmap bm, Bitmap thumb);
    }
}
