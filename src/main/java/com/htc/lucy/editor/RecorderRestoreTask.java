/*
 * Wraps activity.restoreRecorder() as a Runnable, so the restore can be queued like the other
 * tasks.
 */
package com.htc.lucy.editor;

class RecorderRestoreTask implements Runnable {
    
    final LandingActivity activity;
    
    RecorderRestoreTask(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.restoreRecorder();
    }
    
}
