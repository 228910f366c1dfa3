/*
 * Runs on the activity handler after a capture attempt. It releases the camera when the mode was
 * turned off, reports a failure when no block id was produced, or otherwise moves the viewfinder
 * next to the new block and refreshes the toolbar.
 */
package com.htc.lucy.editor;

import com.htc.lucy.R;

class CameraPostTask implements Runnable {
    
    final CameraCaptureTask parent;
    final float y;
    
    CameraPostTask(CameraCaptureTask parent, float y) {
        this.parent = parent;
        this.y = y;
    }
    
    @Override
    public void run() {
        // Cleared before the finishing check, so the slot is freed on every path.
        parent.parent.starter.owner.owner.activity.t_Camera = null;
                
        if (parent.parent.starter.owner.owner.activity.isFinishing()) {
            return;
        }
        
        if (parent.parent.cameraView != null && parent.parent.cameraView.getMode() == CameraMode.MODE_NONE) {
            parent.parent.cameraView.release();
        } else {
            if (parent.parent.starter.owner.owner.activity.mCurCameraBlockId == null) {
                if (parent.parent.starter.owner.owner.activity.mCameraView != null) {
                    parent.parent.starter.owner.owner.activity.mCameraView.release();
                }
                // On failure the camera view is released, onClickToolBar is replayed with
                // mLastView and a failure toast is shown.
                parent.parent.starter.owner.owner.activity.onClickToolBar(parent.parent.starter.owner.owner.activity.mLastView);
                parent.parent.starter.owner.owner.activity.showToast(parent.parent.starter.owner.owner.activity.getResources().getString(R.string.landing_activate_camera_fail));
            } else {
                if (parent.parent.starter.owner.owner.activity.mCameraView != null) {
                    // Uses the shifted y from CameraCaptureTask, so the viewfinder's top-left is
                    // (centerX - width/2, y - height/2).
                    parent.parent.starter.owner.owner.activity.mCameraView.setViewfinderPosition((int) (parent.parent.centerX - parent.parent.width / 2), (int) (y - parent.parent.height / 2));
                }
                parent.parent.starter.owner.owner.activity.updateToolBar(parent.parent.starter.owner.owner.view);
            }
        }
    }
    
}
