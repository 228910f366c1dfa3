/*
 * Periodic auto-save tick that needs both an editor helper and an open note; every few ticks it
 * also saves through AutoSaveCallback.
 */
package com.htc.lucy.editor;

class AutoSaveRunnable implements Runnable {
    final LandingActivity activity;

    AutoSaveRunnable(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ((null != activity.mHelper) && (null != activity.mBase.getCurrentNote())) {
            // Starting from 0, ticks 1 to 30 only increment; tick 31 sees 30, resets to 0 and
            // saves.
            if (activity.mAutoSaveCount >= 30) {
                activity.mAutoSaveCount = 0;
                activity.saveNote(false, new AutoSaveCallback(this), true);
            }
            else{
                ++activity.mAutoSaveCount;
            }
            activity.autoSaveNote();
        }
    }
}
