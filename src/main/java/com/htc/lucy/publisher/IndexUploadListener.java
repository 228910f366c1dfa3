/*
 * Receives upload events for the index.db file and logs its start and any error. When the upload
 * is done it sets the stored publish target on the owning publisher's ItemPublisher, and an
 * exception from that call is only printed.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class IndexUploadListener implements ItemPublishListener {
    @Override
    public void onItemStarted(PublishItem2 item) {
        Log.w(IndexPublisher.TAG2, "start update index.db");
    }

    @Override
    public void onItemError(PublishItem2 item, Exception e) {
        Log.e(IndexPublisher.TAG2, "update index.db error");
    }

    @Override
    public void onItemDone(PublishItem2 item, String src_path, long bytes, long total) {
        try {
            owner.preprocessor.setTarget(task);
            Log.e(IndexPublisher.TAG2, "update index.db done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    IndexUploadListener(IndexPublisher p, PublishTarget target) {
        owner = p;
        task = target;
    }

    final IndexPublisher owner;
    final PublishTarget task;
}
