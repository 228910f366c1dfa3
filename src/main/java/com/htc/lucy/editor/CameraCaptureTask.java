/*
 * Background step that inserts a floating image block for the camera at (x, y). It uses the
 * starter's unscaled width and the unscaled height, stores the block id in mCurCameraBlockId and
 * binds it to the camera view. It then posts CameraPostTask to the handler with the vertical
 * offset it actually used.
 */
package com.htc.lucy.editor;

class CameraCaptureTask implements Runnable {

    final CameraCaptureStarter parent;
    final float unscaledHeight;
    final float x, y;
    final boolean isNotEditMode;

    CameraCaptureTask(CameraCaptureStarter parent, float unscaledHeight,
                      float x, float y, boolean isNotEditMode) {
        this.parent = parent;
        this.unscaledHeight = unscaledHeight;
        this.x = x;
        this.y = y;
        this.isNotEditMode = isNotEditMode;
    }

    @Override
    public void run() {
        // offsetY starts at the viewfinder centre and moves in step with each retry, so
        // CameraPostTask can place the viewfinder next to the block that was inserted.
        float offsetY = parent.centerY;
        if (parent.cameraView != null && parent.cameraView.getMode() != CameraMode.MODE_NONE) {
            parent.starter.owner.owner.activity.mCurCameraBlockId = parent.starter.owner.owner.activity.mHelper.insertFloatImageBlock(
                                                parent.starter.width, unscaledHeight,
                                                x, y, parent.cameraView.getCurrentShape(),
                                                isNotEditMode,
                                                WebViewState.snapshot(parent.starter.owner.owner.activity.mEditorView));
            if (parent.starter.owner.owner.activity.mCurCameraBlockId == null) {
                float temX = x;
                float temY2 = y - 10;

                // retry with the block moved further down each time
                for (int i = 0; i < 6; i++) {
                    // Each pass adds i*20 to both values, so attempts land at y-10, y+10, y+50,
                    // y+110, y+190 and y+290, while offsetY grows by 0, 20, 60, 120, 200 and 300.
                    // Retries pass false for the edit-mode flag.
                    temY2 += (i) * 20;
                    offsetY += (i) * 20;

                    temX = x;
                    parent.starter.owner.owner.activity.mCurCameraBlockId = parent.starter.owner.owner.activity.mHelper.insertFloatImageBlock(
                                                        parent.starter.width, unscaledHeight,
                                                        temX, temY2,
                                                        parent.cameraView.getCurrentShape(),
                                                        false,
                                                        WebViewState.snapshot(parent.starter.owner.owner.activity.mEditorView));
                    if (parent.starter.owner.owner.activity.mCurCameraBlockId != null) {
                        break;
                    }
                }
            }
            if (parent.starter.owner.owner.activity.mCurCameraBlockId != null) {
                if (parent.cameraView != null) {
                    parent.cameraView.setObject(parent.starter.owner.owner.activity.mCurCameraBlockId);
                }
            }
        } else {
            // Clearing the id lets CameraPostTask see that no block was inserted.
            parent.starter.owner.owner.activity.mCurCameraBlockId = null;
        }

        parent.starter.owner.owner.activity.mHandler.post(new CameraPostTask(this, offsetY));
    }
}
