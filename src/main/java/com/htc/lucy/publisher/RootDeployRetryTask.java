/*
 * Retries a root deploy after reauthorization. It prepares the session with the target and the
 * publisher's pending items, then publishes them under the same task id. Any failure is reported
 * to the publisher's callback when one is present, and the publisher is cancelled.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.util.Logger2;

class RootDeployRetryTask implements Runnable {
    RootDeployRetryTask(RootDeployCallback c) {
        this.callback = c;
    }
    final RootDeployCallback callback;

    @Override
    public void run() {
        try {
            Logger2.logDebug(HtcSharePublisher.TAG, "[root deploy]Run preprocess, again");
            callback.publisher.session.prepare(callback.target, callback.publisher.items);
            callback.publisher.publishItems(callback.taskId, callback.target);
        } catch (Exception e) {
            Logger2.logError(HtcSharePublisher.TAG, "[root deploy]Run preprocess fail !!");
            e.printStackTrace();
            synchronized (callback.publisher.lock) {
                if (callback.publisher.callback != null) {
                    callback.publisher.callback.onError(e);
                }
            }
            callback.publisher.cancel();
        }
    }
}
