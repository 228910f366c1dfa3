/*
 * Decides what follows a dirty check when a new note is requested: a clean note moves straight to
 * the template page, while a dirty one waits for mBase to report back through
 * AddNewNoteSaveListener.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.R;

class AddNewNoteCallback implements DirtyCheckListener {

    final LandingActivity activity;
    
    AddNewNoteCallback(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSaveFinished(boolean isDirty) {
        if (isDirty) {
            if (this.activity._progressDialog != null) {
                Log.e("PDLG", "[addNewNote]progress dlg already exist");
            }

            // No dialog is created while the activity is finishing, but the save listener is still
            // installed below.
            if (!this.activity.isFinishing())
                this.activity._progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(this.activity.mContext, this.activity.getString(R.string.save_note_progress_title), this.activity.getString(R.string.save_note_progress_msg), true, false);

            this.activity.mBase.setListener(new AddNewNoteSaveListener(this));
        } else {
            this.activity.goTemplatePage(null, false);
        }
    }
    
}
