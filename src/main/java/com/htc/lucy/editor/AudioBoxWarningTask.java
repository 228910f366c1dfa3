/*
 * Runs on the UI thread with the audio check result. With audio present it asks the user to
 * confirm before recording; otherwise it queues an InsertCursorTask through mHelper.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;

class AudioBoxWarningTask implements Runnable {
    
    final AudioBoxCheckTask parent;
    final boolean hasAudioBox;
    
    AudioBoxWarningTask(AudioBoxCheckTask parent, boolean hasAudioBox) {
        this.parent = parent;
        this.hasAudioBox = hasAudioBox;
    }

    
    @Override
    public void run() {
        if (hasAudioBox) {
            // Cancel has no listener, so declining only closes the dialog.
            new AlertDialogBuilder(parent.activity).setMessage(parent.activity.getString(R.string.insert_audiobox_warning_message)).setTitle(parent.activity.getString(R.string.insert_audiobox_warning_title))
                    .setPositiveButton(parent.activity.getString(R.string.select_ok), new AudioBoxOkListener(this))
                    .setNegativeButton(parent.activity.getString(R.string.select_cancel), null)
                    .create().show();
        } else {
            InsertCursorTask task = new InsertCursorTask(parent.activity, parent.view);
            parent.activity.mHelper.executeTask(task);
        }
        // Cleared on both branches once the dialog is shown or the task is queued, not when the
        // user answers.
        parent.activity.t_CheckRecorder = null;
    }
    
}
