/*
 * On a failed result it logs and aborts the task with the result's error, which may be null. On
 * success it runs PostprocessRetryTask on a new thread, so the retry does not block the caller of
 * the callback.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class PostprocessResultListener implements PrepareResultListener {
    PostprocessResultListener(PublishService s) {
        this.service = s;
    }
    final PublishService service;

    @Override
    public void onResult(PreprocessResult result) {
        if (result.status != PreprocessStatus.OK) {
            Log.e("PublishService", "Run postprocess fail, resign permission fail");
            if (result.error != null) {
                result.error.printStackTrace();
            }
            service.abortTask(result.error);
        }
        else {
            new Thread(new PostprocessRetryTask(this)).start();
        }
    }
}
