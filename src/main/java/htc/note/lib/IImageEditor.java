/*
 * Declares an image editor that shows a bitmap inside an HtcCamFrame shape, takes a crop region
 * and a base color, and delivers the saved result through SaveCallback.
 */
package htc.note.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IImageEditor {

    public void    setBaseColor(int color);
    public void    setCurrentShape(HtcCamFrame FrameID);
    public HtcCamFrame   getCurrentShape();
    public void activeVF(Bitmap bitmap);
    public void deactiveVF();
    public void resetCropArea();

    /*
     * roi       ROI defines the image region to be displayed
     */
    public void setCropArea(Rect roi);
    public void setFreeShapeToggleMode(boolean isPop);
    public void saveCurrentFrame(SaveCallback sc);

    /**
     * Unlike the camera variant, this hands back one bitmap with no thumbnail.
     */
    public interface SaveCallback {
        public void onSave(Bitmap bm);
    }
}
