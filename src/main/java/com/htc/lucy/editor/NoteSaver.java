/*
 * Saves the current note on a worker thread while holding LandingActivity.mTransaction. It first
 * flattens pen strokes. If a flatten was started or is still queued, or cached images remain, it
 * sets flags on the activity and reports true without writing. Otherwise it skips notes that are
 * new and empty or unchanged, marks the state SAVING and posts ThumbnailCapturer to the UI thread.
 * It then waits on mTransaction for the thumbnail Picture and writes the note. Every exit path
 * reports through notifyResult.
 */
package com.htc.lucy.editor;

import android.graphics.Picture;
import android.text.TextUtils;
import android.util.Log;

class NoteSaver implements Runnable {
	final LandingActivity activity;
    final DirtyCheckListener callback;
    final boolean skipFlatten;
    final boolean syncSave;
    /**
     * Written by ThumbnailCapturer on the UI thread under mTransaction and read here after wait()
     * returns; it can still be null when read.
     */
    Picture thumbnail;
    NoteSaver(LandingActivity activity, DirtyCheckListener callback, boolean skipFlatten, boolean syncSave) {
    	this.activity = activity;
    	this.callback = callback;
    	this.skipFlatten = skipFlatten;
    	this.syncSave = syncSave;
    	this.thumbnail = null;
    }
    
    /**
     * The result is posted to the activity handler, so the callback and the state reset run on
     * that handler's thread, not on this worker.
     */
    private void notifyResult(boolean saved) {
        activity.mHandler.post(new SaveResultNotifier(this,saved));
    }

    @Override
    public void run() {
        synchronized (LandingActivity.mTransaction) {
            EditorHelper helper = activity.mHelper;
            EditorBase base = activity.mBase;
            FlattenManager layerMgr = activity.mLayerMgr;
            if (helper == null || base == null || layerMgr == null) {
                Log.e("Lucy", "error when saveNote thread start");
                notifyResult(false);
                return;
            }
            Log.d("Lucy", "saveNote thread start");
            // Reset before flattening; among the branches here, only the triggered-flatten return
            // sets it back to true.
            activity.mIsPenViewDirty = false;
            if (activity.mPenView != null && !skipFlatten) {
                activity.doFlatten(FlattenMode.FLATTEN_PENWRITE, null, false, null);

                boolean ress[]={false,false};
                // A drawing still being flattened keeps its strokes in the pen layer until that
                // ends; it is waited for below, not flattened into a second block.
                if (layerMgr.isQueueEmpty()) {
                    activity.doFlatten(FlattenMode.FLATTEN_DEFAULT, ress, false, null);
                }

                // Three deferred cases are checked in order: a flatten was just triggered, a
                // flatten is still queued, or cached images remain. Each one records syncSave in
                // mIsSaveSync so the later save keeps the requested mode, and each reports true
                // even though nothing has been written yet.
                if (ress[EditResult.TRIGGER_FLATTEN_SUCCESS.ordinal()]){
                    activity.mIsFlattenForSave = true;
                    activity.mIsSaveSync = syncSave;
                    activity.mIsPenViewDirty = true;
                    notifyResult(true);
                    return;
                } else if (!layerMgr.isQueueEmpty()) {
                	// With mIsFlattenForSave set, FlattenCompleteListener sends save message 0
                	// when flattening is done, and SaveMessageHandler then calls saveNote again.
                	activity.mIsFlattenForSave = true;
                	activity.mIsSaveSync = syncSave;
                    notifyResult(true);
                    return;
                } else if( helper.getCacheSize()>0){
                	activity.mIsSavingCacheImage= true;
                	activity.mIsSaveSync = syncSave;
                    notifyResult(true);
                    return;
                }
            }

            boolean isEditable = helper.isModified();
            boolean atEdge = helper.isEmpty();
            // A new note is not saved, and false is reported, only when all of these hold: no
            // text, an empty title, an existing but empty pen view and no resources.
            if (base.isNewNote() && atEdge && activity.mIsTitleEmpty &&
                    activity.mPenView != null && activity.mPenView.isEmpty() &&
                    !base.getCurrentNote().hasResources()) {
                notifyResult(false);
                return;
            }
            // Nothing has changed in the text, pen layer, title, calendar event or template, so
            // there is nothing to write.
            if (!isEditable && !activity.mIsPenViewDirty && !activity.mTitleChanged
                    && !activity.mIsCalendarEventModified && !activity._isTemplateChangedDirty) {
                notifyResult(false);
                return;
            }

            base.prepareSave(false);
            if (!TextUtils.isEmpty(activity.mCurCameraBlockId) && !skipFlatten) {
                helper.setImageVisibility2(activity.mCurCameraBlockId, false);
            }

            synchronized (LandingActivity.mTransactionSaveState) {
                // Set under mTransactionSaveState; SaveResultNotifier sets it back to NOT_SAVING
                // after the result is delivered.
                activity.mSavingState = SavingState.SAVING;
                if (!skipFlatten)
                    helper.document.stopPresent();
            }

            // capture thumbnail
            activity.mHandler.post(new ThumbnailCapturer(this));

            try {
                // wait() releases mTransaction so that ThumbnailCapturer's synchronized block can
                // run on the UI thread; its notify() wakes this thread.
                LandingActivity.mTransaction.wait();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if (thumbnail == null) {
                Log.i("Lucy", "mThumbnailPicture = null");
            }

            boolean ret = base.saveNote(thumbnail, helper.getCursorPositionDetail(), helper.getTextContent(), helper.saveDocument(), syncSave);
            // The dirty flags are cleared only after a successful save with flattening; a
            // skipFlatten save leaves them set.
            if (ret && !skipFlatten) {
                activity.mTitleChanged = false;
                activity.mIsCalendarEventModified = false;
                activity._isTemplateChangedDirty = false;
                helper.cleanModified();
            }
            notifyResult(ret);
        }
    }
}
