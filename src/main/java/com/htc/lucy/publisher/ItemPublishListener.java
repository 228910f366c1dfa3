/*
 * Callbacks for one item's upload: it started, it failed, or it finished with its remote id,
 * elapsed time and backoff wait.
 */
package com.htc.lucy.publisher;

public interface ItemPublishListener {
    void onItemStarted(PublishItem2 item);
    void onItemError(PublishItem2 item, Exception e);
    void onItemDone(PublishItem2 item, String id, long time, long backoffTime);
}
