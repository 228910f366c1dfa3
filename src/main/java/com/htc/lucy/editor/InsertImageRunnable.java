/*
 * Performs the first step of inserting images: picks an insertable area through the editor helper
 * and hands its id to InsertImageTaskRunnable2 on the UI thread. The fields carry the request's
 * options through to that runnable.
 */
package com.htc.lucy.editor;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

class InsertImageRunnable implements Runnable {

    final LandingActivity activity;
    final boolean fromCamera;
    final Intent intent;
    final ArrayList imageList;
    final boolean keepSource;
    final boolean allowSingle;
    final CompletionListener callback;
    
    InsertImageRunnable(LandingActivity activity, boolean fromCamera, Intent intent, ArrayList imageList, boolean keepSource, boolean allowSingle, CompletionListener callback) {
        this.activity = activity;
        this.fromCamera = fromCamera;
        this.intent = intent;
        this.imageList = imageList;
        this.keepSource = keepSource;
        this.allowSingle = allowSingle;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        final String areaId = this.activity.mHelper.selectInsertableArea();

        // Stops only when inline images are supported and no area was found; without inline
        // support a null areaId is still passed on.
        if ((this.activity.mHelper.isSupportingInlineImage()) && (areaId == null)) {
            Log.e("Lucy", "insert image error! (areaId is null)");
            return;
        }
        
        this.activity.runOnUiThread(new InsertImageTaskRunnable2(this, areaId));
    }
    
}
