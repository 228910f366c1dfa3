/*
 * Handles the camera view's callbacks for the landing editor. onItemChanged switches the action
 * bar between camera and normal states, and onReset puts up a capture progress dialog through the
 * handler. onFrameReady allocates a PNG thumbnail path and a JPEG full-size path in the current
 * note, caches the thumbnail, saves both on background threads and points the current camera media
 * block at them. onEditFinished restores the bars when the camera closes and drops the camera
 * view, and setBusy dims or restores the shutter buttons. State is shared through LandingActivity
 * fields such as mCurCameraBlockId, mLastView, mPosForCursor and _progressDialog.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;

import htc.note.lib.HtcCamFrame;

import java.net.URL;

class CameraModeCallback implements EditorCallback2 {

    final LandingActivity activity;
    
    CameraModeCallback(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemChanged(final CameraMode currentMode) {
        if (currentMode != CameraMode.MODE_NONE)
            this.activity.setActionBarState(EditorMode.CAMERA);
        else
            this.activity.setActionBarState(EditorMode.NORMAL);
    }
    
    /**
     * The title text and its emptiness are read here on the calling thread, before the save thread
     * starts.
     */
    private void saveImageAsync(final Bitmap bm, final String path, final Bitmap.CompressFormat compressFormat, final boolean isCameraAlbum) {
        new Thread(new SaveImageRunnable(this, this.activity.mTitleView.getText().toString().isEmpty(), this.activity.mTitleView.getText().toString(), bm, path, compressFormat)).start();
    }


    @Override
    public void onReset() {
        // A dialog already present at this point is dismissed and cleared instead of a new one
        // being shown.
        if (this.activity._progressDialog != null) {
            Log.e("Lucy", "re-entry occur on begin shut, this should not happen");
            this.activity._progressDialog.dismiss();
            this.activity._progressDialog = null;
        } else {
            // The dialog is created by ProgressDialogShowRunnable on the handler's thread.
            this.activity.mHandler.post(new ProgressDialogShowRunnable(this));
        }
    }
    
    @Override
    public void onFrameReady(final Bitmap thumbBitmap, final Bitmap outputBitmap, final HtcCamFrame camAttr) {
        Log.i("Lucy", "Perf - onInsertImage");

        if (this.activity.mPosForCursor != null) {
            this.activity.mHelper.restoreSelectionPosition(this.activity.mPosForCursor);
        }

        // Both paths come from the current note; if either allocation returns null, nothing is
        // saved and only a failure toast is shown.
        final String localPathPNG = this.activity.mBase.getCurrentNote().allocateResource("png");
        final String localPathJPG = this.activity.mBase.getCurrentNote().allocateResource("jpg");
        float density = 1;
        
        if (localPathPNG != null && localPathJPG != null)
        {
            final EditorImage img = new EditorImage(thumbBitmap, false);
            // The thumbnail stays in the cache under its file URL until SaveImageRunnable has
            // written the PNG and removed the entry.
            this.activity.mHelper.putCacheEntry("file://" + localPathPNG, img);
            // Two independent threads; whichever one finds the cache empty after its own removal
            // posts onAsyncSaveImageCompleted.
            saveImageAsync(outputBitmap, localPathJPG, Bitmap.CompressFormat.JPEG, true);
            saveImageAsync(thumbBitmap, localPathPNG, Bitmap.CompressFormat.PNG, false);

            // The block is only updated while the camera view is in a mode other than MODE_NONE.
            if ( !(this.activity.mCameraView.getMode() == CameraMode.MODE_NONE)) {
                try {
                    // Any failure in looking up or updating the block, including a failed cast, is
                    // printed and the rest of the flow continues.
                    MediaBlock mb = (MediaBlock)activity.mHelper.document.getAreaHelper().getBlockElement( this.activity.mCurCameraBlockId );
                    mb.url(new URL("file://" + localPathPNG));
                    mb.orgUrl(new URL("file://" + localPathJPG));

                    density = this.activity.mUIconst.density;
                    // Default and Square shapes keep the block's size; other shapes size it from
                    // the thumbnail in density-independent units, e.g. a 600x400 thumbnail at
                    // density 2.0 gives 300x200.
                    if (camAttr.getShapeName().equals("Default") || camAttr.getShapeName().equals("Square"))
                    {
                        /* skip set width and height */
                    }
                    else
                    {
                        int width = (int)(thumbBitmap.getWidth() / density);
                        int height = (int)(thumbBitmap.getHeight() / density);
                        mb.width(width);
                        mb.height(height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
       
                // The toolbar then highlights the keyboard icon, the pen view is deactivated and
                // the editor is put in pen-writing mode.
                this.activity.mLastView = this.activity.mKeyIcon;

                if ((this.activity.mPenView != null) && (this.activity.mPenView.getActivate()))
                    this.activity.mPenView.setActivate(false);
                if (this.activity.mEditorView != null)
                    this.activity.mEditorView.setPenWritingMode(true);
            }
        }
        else {
            this.activity.showToast(this.activity.getResources().getString(R.string.insert_image_fail_toast));
        }
		
        // Cleared on success and failure alike, so a later onEditFinished finds no block id to
        // hide.
        this.activity.mCurCameraBlockId = null;
        this.activity.updateToolBar(this.activity.mLastView);

        if (this.activity.mOnCollageCameraCallback != null)
            this.activity.mOnCollageCameraCallback.onImageInserted();
        // Released only after the collage callback has been told about the insert.
        this.activity.mCameraView.release();
    }

    @Override
    public void onEditFinished(boolean active) {
        // Restores the normal layout: toolbar and footer shown, operation bar and image editing
        // bar hidden, and both footer cover layers replaced by empty ColorDrawables.
        final ViewGroup tb = (ViewGroup)this.activity.findViewById( R.id.landing_toolbar );
        final ViewGroup operationBar = (ViewGroup)this.activity.findViewById( R.id.landing_operationbar );
        final ViewGroup footerBar = (ViewGroup)this.activity.findViewById( R.id.landing_footerbar );
        final ImageView footerDivider = (ImageView)this.activity.findViewById( R.id.footerbar_divider);
        
        this.activity.mFooterBarDrawable.setDrawableByLayerId( R.id.lucy_footer_cover, new ColorDrawable() );
        this.activity.mFooterBarDividerDrawable.setDrawableByLayerId( R.id.lucy_footer_divider_cover, new ColorDrawable() );

        tb.setVisibility( View.VISIBLE );
        if ( this.activity.mImageEditingBar != null ) {
            this.activity.mImageEditingBar.setVisibility( View.GONE );
        }
        operationBar.setVisibility( View.GONE );
        footerBar.setVisibility( View.VISIBLE );
        // The divider is only shown when the activity asks for it; it is not hidden here
        // otherwise.
        if ( this.activity.mIsShowFooterDivider ) {
            footerDivider.setVisibility( View.VISIBLE );
            footerDivider.invalidate();
        }
        footerBar.invalidate();

        // When active is set, a failure toast is shown and the editor reactivated; if draw or
        // write was the last tool the keyboard is hidden and pen-writing mode turned off, and in
        // draw mode the selection is removed and line editing disabled.
        if ( active ) {
            this.activity.showToast(this.activity.getResources().getString( R.string.landing_activate_camera_fail ) );
            this.activity.setEditorViewActivate( true );
            if ( this.activity.mLastView == this.activity.findViewById( R.id.landing_draw ) || this.activity.mLastView == this.activity.findViewById( R.id.landing_write ) ) {
                this.activity.setKeyboardVisible( false );
                this.activity.mEditorView.setPenWritingMode(false);
                if ( this.activity.mLastView == this.activity.findViewById( R.id.landing_draw )) {
                    try {
                        this.activity.mHelper.document.getSelectionHelper().removeSelectionRange();
                        this.activity.mHelper.document.getAreaHelper().disableLineEditing( true );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
            
        if (this.activity.mPosForCursor != null) {
            this.activity.mHelper.restoreSelectionPosition(this.activity.mPosForCursor);
        }
        Log.i("Lucy", "Close Camera and do nothing");

        // Captured before the thread starts; if onFrameReady already cleared the id, no hiding
        // thread is started.
        final String blockId = this.activity.mCurCameraBlockId;
        final EditorHelper blockLayer = this.activity.mHelper;
        if (blockId != null) {
            new Thread(new CameraCacheClearRunnable(this, blockLayer, blockId)).start();
        }

        // The toolbar is refreshed in both branches; the collage callback, if set, hears about the
        // close after that refresh.
        if ((this.activity.mOnCollageCameraCallback != null))
        {
        	this.activity.updateToolBar(this.activity.mLastView);
            this.activity.mOnCollageCameraCallback.onCameraClosed();
        }
        else
        	this.activity.updateToolBar(this.activity.mLastView);

        // Clears the callback and then the activity's reference, so a later setBusy finds no
        // camera shutter button.
        if (this.activity.mCameraView != null)
        {
            this.activity.mCameraView.setCameraCallback(null);
            this.activity.mCameraView = null;
        }
    }

    /*
     * Toggle disable camera shutter button
     * 
     * @param busy True: Set disable, False: Set enable.
     */
    @Override
    public void setBusy(boolean busy) {
        // Two buttons can be affected: the shutter found by id in the activity and the camera
        // view's own shutter; either may be null.
        HtcImageButton viewFinderButton = (HtcImageButton) this.activity.findViewById(R.id.cmaera_shutter);
        HtcImageButton shutterButton = null;
        
        if (activity.mCameraView != null) {
            shutterButton = (HtcImageButton) activity.mCameraView.getShutterBtn();
        }

        // Disabling touches only visible buttons and sets alpha to 0.5; enabling restores every
        // non-null button to full alpha whatever its visibility.
        if (busy)
        {
            if (viewFinderButton != null && viewFinderButton.getVisibility() == View.VISIBLE) {
                viewFinderButton.setEnabled(false);
                viewFinderButton.setAlpha(0.5f);
            }
            if (shutterButton != null && shutterButton.getVisibility() == View.VISIBLE) {
                shutterButton.setEnabled(false);
                shutterButton.setAlpha(0.5f);
            }
        }
        else
        {
            if (viewFinderButton != null) {
                viewFinderButton.setEnabled(true);
                viewFinderButton.setAlpha(1.0f);
            }
            if (shutterButton != null) {
                shutterButton.setEnabled(true);
                shutterButton.setAlpha(1.0f);
            }
        }
    }
    
}
