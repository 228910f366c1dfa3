/*
 * Handles the result of the re-authorization started by IndexPublisher.runPreprocess. On any
 * status other than OK it logs the error and aborts the task through the context, which must be a
 * PublishService. Otherwise it starts a new thread that runs PreprocessRetryTask.
 */
package com.htc.lucy.publisher;

import android.util.Log;

import java.util.List;

class PreprocessCallback implements PrepareResultListener {
    PreprocessCallback(IndexPublisher publisher, PublishTarget target,
            List list) {
        owner = publisher;
        task = target;
        files = list;
    }

    @Override
    public void onResult(PreprocessResult result) {
        if (result.status != PreprocessStatus.OK) {
            Log.e(IndexPublisher.TAG2, "Run preprocess fail, resign permission fail");
            if (result.error != null) {
                result.error.printStackTrace();
            }
            ((PublishService) owner.context).abortTask(result.error);
        } else {
            (new Thread(new PreprocessRetryTask(this))).start();
        }
    }

    final IndexPublisher owner;
    final PublishTarget task;
    final List files;
}
