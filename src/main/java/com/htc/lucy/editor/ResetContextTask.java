/*
 * Undoes a failed StartFloatTask. Under OverlapLayer.mLock it drops the layer's context, clears
 * mIsStartingFloat, and reports false to the task's callback.
 */
package com.htc.lucy.editor;

class ResetContextTask implements Runnable
{
    public void run(){
        synchronized (OverlapLayer.mLock){
            task.layer._context = null;
            task.layer.mIsStartingFloat = false;
            if(task.callback != null)
                task.callback.onResult(false);
        }
    }

    ResetContextTask(StartFloatTask startfloattask) {
        task = startfloattask;
    }

    final StartFloatTask task;
}
