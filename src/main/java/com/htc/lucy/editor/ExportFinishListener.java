/*
 * When sharing is cancelled, resumes Zoe playback on the editor's LandingActivity, unless that
 * activity is already finishing.
 */
package com.htc.lucy.editor;

import com.htc.lucy.exporter.ShareCancelListener;

class ExportFinishListener implements ShareCancelListener {
    final ExportStartListener starter;

    ExportFinishListener(ExportStartListener starter) {
        this.starter = starter;
    }

    @Override
    public void onShareCancelled() {
        // Assumes the editor's context is a LandingActivity. Any other context makes this cast
        // throw.
        LandingActivity landingactivity = (LandingActivity) starter.editor.context;
        if (!landingactivity.isFinishing())
            landingactivity.resumePlayingZoe();
    }
}
