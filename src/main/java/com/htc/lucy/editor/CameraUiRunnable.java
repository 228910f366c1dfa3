/*
 * Last step of the camera chain, run on the UI thread after the worker has set the object. It
 * rechecks that the activity is alive and the camera view exists, moves the viewfinder to the
 * offset pair from CameraPlaceCallback, activates the camera with no default frame, and
 * deactivates the editor view.
 */
package com.htc.lucy.editor;

import htc.note.lib.HtcCamFrame;

/**
 * Actually shows the camera once its position is known; must be called from the UI thread.
 */
class CameraUiRunnable implements Runnable {
    
    final CameraObjectRunnable outer;
    
    CameraUiRunnable(final CameraObjectRunnable outer) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        if (!outer.outer.outer.owner.activity.isFinishing() && null != outer.outer.outer.owner.activity.mCameraView) {
            outer.outer.outer.owner.activity.mCameraView.setViewfinderPosition(((Integer) outer.outer.pair.first).intValue(),
                    ((Integer) outer.outer.pair.second).intValue());

            outer.outer.outer.owner.activity.mCameraView.setActiveWithFlag(true, false);
            outer.outer.outer.owner.activity.mCameraView.setDefaultFrame((HtcCamFrame) null);
            outer.outer.outer.owner.activity.setEditorViewActivate(false);
        }
    }
}
