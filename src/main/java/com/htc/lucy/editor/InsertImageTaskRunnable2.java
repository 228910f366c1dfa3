/*
 * Runs on the UI thread as the second step of image insertion: builds an InsertImageTask from the
 * parent's options, starts it with the image list, and calls the completion callback right after
 * starting, not after the task finishes.
 */
package com.htc.lucy.editor;

import java.util.ArrayList;

class InsertImageTaskRunnable2 implements Runnable {

    final InsertImageRunnable parent;
    final String areaId;
    
    InsertImageTaskRunnable2(InsertImageRunnable parent, String areaId) {
        this.parent = parent;
        this.areaId = areaId;
    }
    
    @Override
    public void run() {
        String mimeType = null;

        // Camera images are JPEG; otherwise the type comes from the intent, which must then be
        // non-null.
        if (this.parent.fromCamera)
            mimeType = "image/jpeg";
        else {
            mimeType = this.parent.intent.getType();
        }

        // The last argument is true only when allowed and the list holds at most one image, e.g. 3
        // images give false.
        this.parent.activity.mInsertImageTask = new InsertImageTask(this.parent.activity, this.areaId, mimeType, this.parent.imageList.size(), this.parent.keepSource, this.parent.allowSingle && this.parent.imageList.size() <= 1);
        this.parent.activity.mInsertImageTask.execute(new ArrayList[] { this.parent.imageList });

        if (this.parent.callback != null)
            this.parent.callback.onComplete();
    }
    
}
