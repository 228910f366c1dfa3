/*
 * Checks whether the note already holds audio through mHelper.hasAudioUrl(), then hands that
 * answer to AudioBoxWarningTask on the UI thread, which picks between a warning dialog and
 * inserting a cursor.
 */
package com.htc.lucy.editor;

import android.view.View;

class AudioBoxCheckTask implements Runnable {
    
    final LandingActivity activity;
    final View view;
    
    AudioBoxCheckTask(LandingActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public void run() {
        final boolean hasAudioBox = activity.mHelper.hasAudioUrl();
        activity.runOnUiThread(new AudioBoxWarningTask(this, hasAudioBox));
    }
    
}
