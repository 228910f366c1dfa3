/*
 * Works from the failed flag and the rect of its AreaLoadRunnable owner. On failure it shows a
 * toast and rolls back the toolbar and any collage camera callback. On success it maps the block's
 * outer box to viewport coordinates and hands a CameraPlaceCallback to showOrientation. The offset
 * pair computed here travels through CameraPlaceCallback, CameraObjectRunnable and
 * CameraUiRunnable, where it becomes the viewfinder position.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.lucy.R;

/**
 * Sizes, places and rotates the camera preview over the block, using the current scale of [mEditorView].
 */
class CameraShowRunnable implements Runnable{
	
	final AreaLoadRunnable owner;
	
	CameraShowRunnable(final AreaLoadRunnable owner) {
        this.owner = owner;
    }
	
	public void run()  {
        if (owner.activity.isFinishing()) {
            return;
        }
        
        // show toast when failed
        if (true == owner.failed) {
            owner.activity.showToast(owner.activity.getResources().getString(R.string.landing_activate_camera_fail));
            
            // show toolbar again
            final ViewGroup toolbar = (ViewGroup) owner.activity.findViewById(R.id.landing_toolbar);
            
            if (null != toolbar) {
                toolbar.setVisibility(View.VISIBLE);
            }
            
            // Restores the toolbar state for mLastView and cancels a pending collage camera
            // request, if one is registered.
            owner.activity.updateToolBar(owner.activity.mLastView);
            
            if (null != owner.activity.mOnCollageCameraCallback) {
                owner.activity.mOnCollageCameraCallback.onCancel();
            }
            
        } else {
            
            // compute new camera width/height/x/y
            final float scale = owner.activity.mEditorView.getCurrentScale();
            // Example with scale 1.5 and an outer box at left 40, top 300, width 200, height 100:
            // scaledWidth is 300 and scaledHeight is 150. The block center is s_x = (40 + 100) *
            // 1.5 = 210 and s_y = (300 + 50) * 1.5 = 525. Note that width / 2 is integer division
            // done before scaling.
            final int scaledWidth = (int) (owner.rect.outerBox.width * scale);
            final int scaledHeight = (int) (owner.rect.outerBox.height * scale);
            final int s_x = (int) ((owner.rect.outerBox.left + owner.rect.outerBox.width/2) * scale);
            final int s_y = (int) ((owner.rect.outerBox.top + owner.rect.outerBox.height/2) * scale);
            
            // scroll the block into screen
            final int scrolledTop = (int) (owner.rect.outerBox.top * scale);
            // Scrolls only when the block's top lies above the visible area. With scrolledTop 450
            // and scrollY 600, the view moves to y 450; a block already at or below the top edge
            // leaves the scroll unchanged.
            if (scrolledTop - owner.activity.mEditorView.getScrollY() < 0) {
                owner.activity.mEditorView.scrollTo(0, scrolledTop);
            }
            
            // nf shrinks the preview only when not in portrait; in portrait the camera gets
            // exactly the scaled block size.
            float nf = 1.0f;
            if (owner.activity.getScreenOrientation()
                            != Configuration.ORIENTATION_PORTRAIT) {
                // landscape
                nf = owner.activity.mUIconst.landscapeRatio;
            }
            final float targetWidth = (float) scaledWidth / nf;
            final float targetHeight = (float) scaledHeight / nf;;
            
            // show and correct location and size
            owner.activity.initCameraView((int) targetWidth, (int) targetHeight, false, false);
            
            // compute custom margin, and camera view calculates margin instead of using getLocation()
            final int BLOCK_WIDTH = owner.rect.outerBox.width;
            final int BLOCK_HEIGHT = owner.rect.outerBox.height;
            
            // Center relative to the viewport: continuing the example with scrollX 0 and scrollY
            // 450, relativeX is 210 and relativeY is 75.
            final float relativeX = (float) (s_x - owner.activity.mEditorView.getScrollX());
            final float relativeY = (float) (s_y - owner.activity.mEditorView.getScrollY());
            
            // The half-size subtracted uses mUIconst.scale, not the editor's current scale.
            final Pair2<Integer> pair
                = new Pair2<Integer> (
                          (int) (relativeX - (BLOCK_WIDTH * owner.activity.mUIconst.scale / 2))
                        , (int) (relativeY - (BLOCK_HEIGHT * owner.activity.mUIconst.scale / 2)));
            
            // prepare to set object
            final Display display = ((WindowManager) owner.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final CameraPlaceCallback runAfterSetObject = new CameraPlaceCallback(this, display, pair);
            
            // With no camera view, neither the offset nor the orientation is applied, and the
            // callback is not handed to anything.
            if (null != owner.activity.mCameraView) {
                owner.activity.mCameraView.setOffset(pair.first, pair.second);
                
                // set proper rotation
                switch (display.getRotation()) {
                // Display rotation picks the preview orientation: 90 degrees gives landscape left,
                // 270 gives landscape right, and 0, 180 or any other value gives portrait.
                case Surface.ROTATION_90:
                    owner.activity.mCameraView.showOrientation(
                            Orientation.ORIENT_LANDSCAPE_LEFT, runAfterSetObject);
                    break;
                    
                case Surface.ROTATION_270:
                    owner.activity.mCameraView.showOrientation(
                            Orientation.ORIENT_LANDSCAPE_RIGHT, runAfterSetObject);
                    break;
                    
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                default:
                    owner.activity.mCameraView.showOrientation(
                            Orientation.ORIENT_PORTRAIT, runAfterSetObject);
                    break;
                }
            }
        }
    }
	
}
