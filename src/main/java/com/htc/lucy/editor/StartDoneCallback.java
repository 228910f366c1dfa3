/*
 * Last step of a successful float start, run when the highlight check completes. It clears
 * mIsStartingFloat, then reports the element id and the task's free-draw flag to the start
 * listener. It also reports true to the result callback and logs in debug builds.
 */
package com.htc.lucy.editor;

import com.htc.lucy.util.Logger2;

class StartDoneCallback implements TaskCallback
{
    public void  onComplete(){
        task.task.layer.mIsStartingFloat = false;
        if (task.task.layer._startCallback != null)
            task.task.layer._startCallback.onSelected(task.element.id(), task.task.freeDraw);
        if (task.task.callback != null)
            task.task.callback.onResult(true);

        if (OverlapLayer.DEBUG){
            Logger2.logDebug("Lucy", "startImp taskDone");
        }
    }

    StartDoneCallback(StartImpTask startimptask) {
        task = startimptask;
    }

    final StartImpTask task;
}
