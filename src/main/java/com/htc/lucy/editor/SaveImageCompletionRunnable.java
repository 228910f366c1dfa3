/*
 * Calls onAsyncSaveImageCompleted on the UI thread once a camera image save finds the editor's
 * image cache empty.
 */
package com.htc.lucy.editor;

class SaveImageCompletionRunnable implements Runnable {

    final SaveImageRunnable task;
    
    SaveImageCompletionRunnable(SaveImageRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        this.task.parent.activity.onAsyncSaveImageCompleted();
    }
    
}
