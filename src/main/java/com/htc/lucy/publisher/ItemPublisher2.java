/*
 * Uploader contract: start reports readiness through a PrepareResultListener, prepare may return a
 * different target for the item list, and each item is then published with a listener for its
 * result.
 */
package com.htc.lucy.publisher;

import android.content.Context;

import java.util.List;

public interface ItemPublisher2 {
    void start(Context context, PrepareResultListener callback);
    boolean isReady();
    void setEnvironment(PublishEnvironment env);
    PublishTarget prepare(PublishTarget target,
                          List<PublishItem2> files);
    void setTarget(PublishTarget target);

    void publishItem(PublishItem2 item, ItemPublishListener callback);
    void cancel();
}
