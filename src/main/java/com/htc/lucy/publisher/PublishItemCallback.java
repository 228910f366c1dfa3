/*
 * Per-item listener for an HtcSharePublisher batch. Each successful item is removed from the
 * publisher's pending list and progress is reported. When the list empties, the session is pointed
 * at the folder and the deployment is reported with the summed timings. An error is reported and
 * the publisher is cancelled.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.util.Logger2;

class PublishItemCallback implements ItemPublishListener {
    PublishItemCallback(HtcSharePublisher publisher, int total, PublishTarget folder) {
        this.total = total;
        this.publisher = publisher;
        this.folder = folder;
    }

    final int total;
    final HtcSharePublisher publisher;
    final PublishTarget folder;

    @Override
    public void onItemStarted(PublishItem2 item) {
    }

    @Override
    public void onItemError(PublishItem2 item, Exception e) {
        Logger2.logError(HtcSharePublisher.TAG, "error when publish item:" + item.name);
        e.printStackTrace();
        // The callback is read under the publisher lock and may be null, in which case the error
        // is only logged.
        synchronized (publisher.lock) {
            if (publisher.callback != null) {
                publisher.callback.onError(e);
            }
        }

        publisher.cancel();
    }

    @Override
    public void onItemDone(PublishItem2 item, String id, long time, long backoffTime) {
        Logger2.logInfo(HtcSharePublisher.TAG, "publish item:" + item.name + ", id:" + id + " done");
        synchronized (publisher.lock) {
            // After cancellation, late completions are ignored, so neither progress nor a second
            // onDeployed is sent.
            if (publisher.cancelled) {
                return;
            }
            publisher.totalTime += time;
            publisher.backoffTotal += backoffTime;
            publisher.items.remove(item);
            // For example, total 5 with 2 items still pending reports (5-2)*100/5 = 60.
            publisher.callback.onProgress((total - publisher.items.size()) * 100 / total);
            if (publisher.items.isEmpty()) {
                try {
                    // If setTarget or onDeployed throws, that is reported as an error and the
                    // publisher is still cancelled.
                    publisher.session.setTarget(folder);
                    publisher.callback.onDeployed(
                            publisher.siteInfo, publisher.totalTime, publisher.backoffTotal);
                    publisher.cancel();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    publisher.callback.onError(e);
                    publisher.cancel();
                }
            }
        } // synchronized
    }
}
