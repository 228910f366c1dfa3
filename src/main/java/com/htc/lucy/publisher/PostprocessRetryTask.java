/*
 * Retry step that runs on its own thread: it applies the publish context's target to the item
 * publisher again and aborts the task if that throws.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class PostprocessRetryTask implements Runnable {
    PostprocessRetryTask(PostprocessResultListener c) {
        this.callback = c;
    }
    final PostprocessResultListener callback;

    @Override
    public void run() {
        try {
            Log.w("PublishService", "Run postprocess, again");
            // The target is read when the task runs, not when it was created.
            callback.service.mItemPublisher.setTarget(callback.service.mPublishContext.target);
        }
        catch (Exception e) {
            Log.e("PublishService", "Run postprocess fail !!");
            e.printStackTrace();
            callback.service.abortTask(e);
        }
    }
}
