/*
 * Prepares the camera viewfinder for a capture. It derives a 4:3 frame from the requested width,
 * shrinks it by the landscape scale when the screen is not in portrait, and picks a centre point.
 * It then creates and positions the camera view and asks it to show in the display's rotation,
 * with a CameraCaptureStarter as the completion callback. If the activity is finishing, it only
 * clears t_Camera.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

class CameraStarter implements Runnable {
    
    final CameraOpenTask owner;
    final float width;
    final int anchorX;
    
    CameraStarter(CameraOpenTask owner, float width, int anchorX) {
        this.owner = owner;
        this.width = width;
        this.anchorX = anchorX;
    }
    
    @Override
    public void run() {
        if (owner.owner.activity.isFinishing()) {
            owner.owner.activity.t_Camera = null;
        } else {
            
            // Height is three quarters of width, so a width of 400 gives 300; in landscape with a
            // landscapeScale of 2 the viewfinder becomes 200 by 150.
            float height = width * 3 / 4f;
            float scale = 1f;
            if (owner.owner.activity.getScreenOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                scale = owner.owner.activity.mUIconst.landscapeScale;
            }
            float scaledWidth = width / scale;
            float scaledHeight = height / scale;
            
            final Display display = ((WindowManager) owner.owner.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final float centerX;
            // Outside edit mode the frame is centred horizontally on the editor view; in edit mode
            // it is centred on anchorX.
            if (!owner.owner.activity.mHelper.isEditMode()) {
                centerX = owner.owner.activity.mEditorView.getX() + owner.owner.activity.mEditorView.getWidth() / 2f;
            } else {
                centerX = anchorX;
            }
            final float centerY;
            // Get center Y
            if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
                centerY = owner.owner.activity.mUIconst.landscapeCenterY;
            } else {
                centerY = owner.owner.activity.mUIconst.portraitBaseY - owner.owner.activity.mUIconst.portraitOffsetY / 2;
            }
            
            // The view height is recomputed from the scaled width, which equals scaledHeight up to
            // truncation because both follow the 3/4 ratio.
            owner.owner.activity.initCameraView((int) scaledWidth, (int) (3 * scaledWidth / 4), true, true);

            // The callback gets the unscaled height for the block but the scaled size for
            // positioning.
            CameraCaptureStarter task = new CameraCaptureStarter(this, owner.owner.activity.mCameraView, display, centerX, centerY, height, scaledWidth, scaledHeight);
            if (owner.owner.activity.mCameraView != null) {
                owner.owner.activity.mCameraView.setViewfinderPosition((int) (centerX - scaledWidth / 2), (int) (centerY - scaledHeight / 2));
                
                switch (display.getRotation()) {
                    case Surface.ROTATION_90:
                        owner.owner.activity.mCameraView.showOrientation(Orientation.ORIENT_LANDSCAPE_LEFT, task);
                        break;
                        
                    case Surface.ROTATION_270:
                        owner.owner.activity.mCameraView.showOrientation(Orientation.ORIENT_LANDSCAPE_RIGHT, task);
                        break;
                        
                    default:
                        owner.owner.activity.mCameraView.showOrientation(Orientation.ORIENT_PORTRAIT, task);
                        break;
                }
            }
        }
    }
}
