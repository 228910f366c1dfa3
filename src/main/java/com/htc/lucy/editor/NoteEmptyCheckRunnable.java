/*
 * Checks whether the current note is empty on the thread this runs on, then posts the result to
 * the activity's handler as a NoteEmptyResultRunnable.
 */
package com.htc.lucy.editor;

class NoteEmptyCheckRunnable implements Runnable {

    final LandingActivity activity;
    final SaveResultListener templateCallback;
    final Runnable doneRunnable;
    
    NoteEmptyCheckRunnable(LandingActivity activity, SaveResultListener templateCallback, Runnable doneRunnable) {
        this.activity = activity;
        this.templateCallback = templateCallback;
        this.doneRunnable = doneRunnable;
    }
    
    @Override
    public void run() {
        final boolean noteEmpty = this.activity.isNoteEmpty();
        this.activity.mHandler.post(new NoteEmptyResultRunnable(this, noteEmpty));
    }
    
}
