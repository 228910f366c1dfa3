/*
 * Handles the permission result during a root deploy. On failure it reports the error to the
 * publisher's callback, if one is set, and cancels the publisher. On success it stores the new
 * auth token and runs preparation and item publishing again on a new thread through
 * RootDeployRetryTask.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.util.Logger2;

class RootDeployCallback implements PrepareResultListener {
    RootDeployCallback(HtcSharePublisher publisher, PublishTarget target, int taskId) {
        this.publisher = publisher;
        this.target = target;
        this.taskId = taskId;
    }

    final HtcSharePublisher publisher;
    final PublishTarget target;
    final int taskId;

    @Override
    public void onResult(PreprocessResult result) {
        if (result.status != PreprocessStatus.OK) {
            Logger2.logError(HtcSharePublisher.TAG, "[root deploy]Run preprocess fail, resign permission fail");
            if (result.error != null) {
                result.error.printStackTrace();
            }
            synchronized (publisher.lock) {
                if (publisher.callback != null)
                    publisher.callback.onError(result.error);
            }
            publisher.cancel();
        } else {
            // A successful result is cast to AuthResult; any other subclass would throw
            // ClassCastException here.
            AuthResult res = (AuthResult)result;
            publisher.authKey = res.authToken;
            Logger2.logInfo(HtcSharePublisher.TAG, "[root deploy] update token");
            new Thread(new RootDeployRetryTask(this)).start();
        }
    }
}
