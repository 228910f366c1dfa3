/*
 * Cancel handler for the dialog that SaveNoteCallback creates on its export-only path: it flushes
 * pending saves, resumes playback and clears the dialog field so that a new dialog can be made.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.util.Log;

class ExportCancelListener implements DialogInterface.OnCancelListener
{
    final SaveNoteCallback owner;

    ExportCancelListener(SaveNoteCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        this.owner.activity.mBase.flushPendingSave();
        owner.activity.resumePlayingZoe();
        Log.i("ARCHIVE", "archive canceled");
        owner.activity._progressDialog = null;
    }
}
