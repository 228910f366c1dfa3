/*
 * Handles cancelling the share-progress dialog that ArchiveSaveListener installs: it flushes
 * pending save work, resumes playback through resumePlayingZoe and clears the activity's dialog
 * field.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.util.Log;

class ArchiveCancelListener implements DialogInterface.OnCancelListener
{
    final ArchiveSaveListener owner;

    ArchiveCancelListener(ArchiveSaveListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        this.owner.activity.mBase.flushPendingSave();
        Log.w("ARCHIVE", "archive canceled");
        owner.activity.resumePlayingZoe();
        Log.w("ARCHIVE", "resumePlayingZoe");
        // Clearing the field makes the next archive pass create a fresh dialog instead of
        // retitling this cancelled one.
        owner.activity._progressDialog = null;
    }
}
