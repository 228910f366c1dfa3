package com.htc.lucy.editor;

/**
 * Sets the camera object off the UI thread, then finishes showing the camera on the UI thread.
 */
class CameraObjectRunnable implements Runnable {
    
    final CameraPlaceCallback outer;
    
    CameraObjectRunnable(final CameraPlaceCallback outer) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        // A NullPointerException from setObject is only logged, so the UI step below is always
        // posted.
        try {
            if (outer.outer.owner.activity.mCameraView != null) {
                outer.outer.owner.activity.mCameraView.setObject(outer.outer.owner.activity.mCurCameraBlockId);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        outer.outer.owner.activity.runOnUiThread(new CameraUiRunnable(this)
        );
    }
    
}
