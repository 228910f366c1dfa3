/*
 * Callback run when the camera view finishes showing in its orientation. It turns the viewfinder
 * centre into editor content coordinates and starts a background thread that runs
 * CameraCaptureTask to insert the image block. The thread is kept in activity.t_Camera, which is
 * cleared instead when the activity is finishing or the camera mode has dropped to MODE_NONE.
 */
package com.htc.lucy.editor;

import android.graphics.Point;
import android.view.Display;

class CameraCaptureStarter implements TaskCallback {
    
    final CameraStarter starter;
    final CameraView cameraView;
    final Display display;
    final float centerX;
    final float centerY;
    final float unscaledHeight;
    final float width, height;
    
    CameraCaptureStarter(CameraStarter starter, CameraView cameraView, Display display, 
                         float centerX, float centerY, float unscaledHeight, float width, float height) {
        this.starter = starter;
        this.cameraView = cameraView;
        this.display = display;
        this.centerX = centerX;
        this.centerY = centerY;
        this.unscaledHeight = unscaledHeight;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void onComplete() {
        if (starter.owner.owner.activity.isFinishing() || (cameraView != null && cameraView.getMode() == CameraMode.MODE_NONE)) {
            starter.owner.owner.activity.t_Camera = null;
            
            return;
        }
        
        final Point size = new Point();
        display.getSize(size);
        final int[] location = new int[2];
        starter.owner.owner.activity.mEditorParent.getLocationOnScreen(location);
        // Adding the editor's scroll offsets turns the viewfinder centre into content coordinates;
        // for example, centerY 300 with scrollY 1200 gives y 1500.
        final float x = starter.owner.owner.activity.mEditorView.getScrollX() + centerX;
        final float y = starter.owner.owner.activity.mEditorView.getScrollY() + centerY;
        final boolean isNotEditMode = !starter.owner.owner.activity.mHelper.isEditMode();
        final float h = this.unscaledHeight;
        starter.owner.owner.activity.t_Camera = new Thread(new CameraCaptureTask(this, h, x, y, isNotEditMode));
        starter.owner.owner.activity.t_Camera.start();
    }
    
}
