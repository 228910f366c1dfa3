package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.OverlapInfo;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.lucy.util.AppConfig;

/**
 * Second stage of a start: prepares overlap and menu, then starts the highlight check.
 */
class StartImpTask implements Runnable
{
    public void run(){
        // If the context was cleared before this ran, the start is abandoned.
        if (task.layer._context == null)
            return;
        boolean flag1 = false;
        try {
            // 1 is View.LAYER_TYPE_SOFTWARE.
            if (AppConfig.isLegacyAndroid && task.layer._background != null)
                task.layer._background.setLayerType(1, null);

            task.layer.prepareOverlap(overlapInfo, url, title, duration);
            task.layer.prepareMenu(freeDraw, stick, imageSizeValid);
            // When this returns true, StartDoneCallback clears the flag and reports success
            // instead.
            flag1 = task.layer.checkHighlight(new StartDoneCallback(this));
            if (flag1)
                return;
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared under the same lock as the other context resets.
            synchronized (OverlapLayer.mLock){
                task.layer._context = null;
            }
        }finally{
            // a started highlight check finishes the start in its own callback
            if (!flag1) {
                task.layer.mIsStartingFloat = false;
                if (task.callback != null)
                    task.callback.onResult(false);
            }
        }
    }

    StartImpTask(StartFloatTask startfloattask, OverlapInfo overlapinfo, String s, String s1, String s2, boolean flag, boolean flag1, boolean flag2, Overlappable overlappable) {
        task = startfloattask;
        overlapInfo = overlapinfo;
        url = s;
        title = s1;
        duration = s2;
        freeDraw = flag;
        stick = flag1;
        imageSizeValid = flag2;
        element = overlappable;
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
