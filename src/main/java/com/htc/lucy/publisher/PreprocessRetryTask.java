/*
 * Repeats prepare for the stored target and files on its own thread, then uploads the first file
 * of the list, the index.db item that publishIndex builds. A failure in either step is passed to
 * abortTask on the PublishService that the owning publisher's context must be.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class PreprocessRetryTask implements Runnable {
    @Override
    public void run() {
        try {
            Log.d(IndexPublisher.TAG2, "Run preprocess, again");
            owner.owner.preprocessor.prepare(owner.task, owner.files);
        } catch (Exception e) {
            Log.e(IndexPublisher.TAG2, "Run preprocess fail !!");
            e.printStackTrace();
            ((PublishService) owner.owner.context).abortTask(e);
            return;
        }
        // The upload is attempted only when prepare succeeds, so abortTask is reached from one
        // block at most.
        try {
            owner.owner.uploadFile(owner.task,
                    (PublishItem2) owner.files.get(0));
        } catch (Exception e1) {
            e1.printStackTrace();
            ((PublishService) owner.owner.context).abortTask(e1);
        }
    }

    PreprocessRetryTask(PreprocessCallback p) {
        owner = p;
    }

    final PreprocessCallback owner;
}
