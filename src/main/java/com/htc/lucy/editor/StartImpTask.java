/*
 * Second stage of a float start, posted by StartFloatTask. If the context still exists, it
 * prepares the overlap view and the menu, then starts a highlight check whose StartDoneCallback
 * completes the start. If the check does not start, or preparation throws, it clears
 * mIsStartingFloat and reports false. A thrown exception also drops the context under
 * OverlapLayer.mLock.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.doc.layoutEngine.api.OverlapInfo;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.lucy.util.AppConfig;

class StartImpTask implements Runnable
{
    public void run(){
        // The context may have been cleared after StartFloatTask posted this task; the method then
        // returns before the try, without reporting a result.
        if (task.layer._context == null)
            return;
        boolean checkStarted = false;
        try {
            // On legacy Android, the background view is switched to a software layer.
            if (AppConfig.isLegacyAndroid && task.layer._background != null)
                task.layer._background.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            task.layer.prepareOverlap(overlapInfo, url, title, duration);
            task.layer.prepareMenu(freeDraw, stick, imageSizeValid);
            // A true result hands completion to StartDoneCallback, so the finally block must not
            // report too.
            checkStarted = task.layer.checkHighlight(new StartDoneCallback(this));
            if (checkStarted)
                return;
        } catch (Exception e) {
            e.printStackTrace();
            synchronized (OverlapLayer.mLock){
                task.layer._context = null;
            }
        }finally{
            // a started highlight check finishes the start in its own callback
            if (!checkStarted) {
                task.layer.mIsStartingFloat = false;
                if (task.callback != null)
                    task.callback.onResult(false);
            }
        }
    }

    StartImpTask(StartFloatTask task, OverlapInfo overlapInfo, String url, String title, String duration, boolean freeDraw, boolean stick, boolean imageSizeValid, Overlappable element) {
        this.task = task;
        this.overlapInfo = overlapInfo;
        this.url = url;
        this.title = title;
        this.duration = duration;
        this.freeDraw = freeDraw;
        this.stick = stick;
        this.imageSizeValid = imageSizeValid;
        this.element = element;
    }

    final StartFloatTask task;
    final OverlapInfo overlapInfo;
    final String url;
    final String title;
    final String duration;
    final boolean freeDraw;
    final boolean stick;
    final boolean imageSizeValid;
    final Overlappable element;
}
