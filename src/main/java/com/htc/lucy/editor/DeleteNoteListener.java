/*
 * Delete confirmation handler: it first checks for and stops any audio recording, then calls
 * deleteNote on the activity.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class DeleteNoteListener implements DialogInterface.OnClickListener {
    final LandingActivity activity;

    DeleteNoteListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.checkIfStopAudioRec(false);
        activity.deleteNote();
    }
}
