/*
 * Continues an archive request once the dirty check finishes, unless the activity is finishing.
 * When noNeedSave is false, it shows the share progress dialog and starts shareNote at once. When
 * it is true, it shows the save progress dialog and starts nothing more. Each path first dismisses
 * any existing dialog and leaves the new one cancelable by Back but not by outside touches.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.R;
import com.htc.lucy.util.ValueListener;

class SaveNoteCallback implements DirtyCheckListener {
    final LandingActivity activity;
    final ValueListener listener;

    SaveNoteCallback(LandingActivity activity, ValueListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSaveFinished(boolean noNeedSave) {
        // Skipped while finishing, so no dialog is created for an activity that is closing.
        if (!activity.isFinishing()) {
            if (!noNeedSave) {
                Log.d("ARCHIVE", "return of saveNote(false) is false");
                // The existing dialog is logged and dismissed, then the field is replaced.
                if (null != activity._progressDialog) {
                    Log.e("PDLG", "[clickArchive]progress dlg already exist,2");
                    activity._progressDialog.dismiss();
                }

                activity._progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(activity.mContext, activity.getString(R.string.share_file_progress_title),
                        activity.getString(R.string.share_file_progress_msg), true, false);

                // Only this path gets ExportCancelListener; the save-dialog path sets no cancel
                // listener here.
                activity._progressDialog.setOnCancelListener(new ExportCancelListener(this));

                // Unlike ArchiveSaveListener, this passes the activity itself as the context.
                activity.mBase.shareNote(activity, this.listener);

                Log.i("ARCHIVE", "Just export no save");
            } else {
                Log.d("ARCHIVE", "return of saveNote(false) is true");
                if (null != activity._progressDialog) {
                    Log.e("PDLG", "[clickArchive]progress dlg already exist,1");
                    activity._progressDialog.dismiss();
                }

                // ArchiveSaveListener can later retitle this save dialog in place, because it
                // reuses a non-null _progressDialog.
                activity._progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(activity.mContext, activity.getString(R.string.save_note_progress_title),
                        activity.getString(R.string.save_note_progress_msg), true, false);
            }

            // Applies to whichever dialog was just created: Back cancels it and outside touches do
            // not.
            activity._progressDialog.setCancelable(true);
            activity._progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
