/*
 * Callback handed to the camera view's showOrientation; its onComplete continues showing the
 * camera. It copies the block's areaType into mCurCameraBlockId. With no block, it dismisses the
 * camera, restores the toolbar and shows a failure toast. Otherwise it starts a worker thread
 * running CameraObjectRunnable, which sets the camera object and then posts CameraUiRunnable to
 * the UI thread.
 */
package com.htc.lucy.editor;

import android.graphics.Point;
import android.view.Display;

import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.lucy.R;

class CameraPlaceCallback implements TaskCallback
 {
    
    final CameraShowRunnable outer;

    CameraPlaceCallback(final CameraShowRunnable outer, final Display display, final Pair2 pair) {
        this.outer = outer;
        this.display = display;
        this.pair = pair;
    }

    final Display display;

    /**
     * Viewfinder offset computed by CameraShowRunnable; CameraUiRunnable reads it at the end of
     * the chain.
     */
    final Pair2 pair;
    
    public void onComplete() {
        if (outer.owner.activity.isFinishing()) {
            return;
        }
        
        final Point p = new Point();
        display.getSize(p);

        final int[] pos = new int[2];
        outer.owner.activity.mEditorParent.getLocationOnScreen(pos);

        outer.owner.activity.mCurCameraBlockId = outer.owner.areaType;

        if (null == outer.owner.activity.mCurCameraBlockId) {
            if (null != outer.owner.activity.mCameraView) {
                outer.owner.activity.mCameraView.dismiss();
            }

            outer.owner.activity.onClickToolBar(outer.owner.activity.mLastView);

            outer.owner.activity.showToast(
                    outer.owner.activity.getResources().getString(
                            R.string.landing_activate_camera_fail));
        } else {
            // set the camera object on a worker thread
            new Thread(new CameraObjectRunnable(this)).start();
        }

    }
}
