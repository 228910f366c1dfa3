/*
 * Calls onAsyncSaveImageCompleted on the UI thread once a shape image save finds the editor's
 * image cache empty.
 */
package com.htc.lucy.editor;

class ShapeSaveCompletionRunnable implements Runnable {

    final ShapeSaveImageRunnable task;
    
    ShapeSaveCompletionRunnable(ShapeSaveImageRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        this.task.parent.activity.onAsyncSaveImageCompleted();
    }
    
}
