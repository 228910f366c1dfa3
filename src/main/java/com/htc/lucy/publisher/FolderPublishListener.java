/*
 * Handles the result of publishing the task's folder. On success the new folder id becomes the
 * target for later uploads, its timings are added to the context, pending items are processed, and
 * uploads start in auto-upload mode. Any error aborts the task.
 */
package com.htc.lucy.publisher;

import android.util.Log;

import com.htc.lucy.exporter.ExportException;

class FolderPublishListener implements ItemPublishListener {
    FolderPublishListener(PublishService s) {
        this.service = s;
    }
    final PublishService service;

    @Override
    public void onItemStarted(PublishItem2 item) {
    }

    @Override
    public void onItemError(PublishItem2 item, Exception e) {
        // An ExportException is not printed, but it still aborts the task like any other error.
        if (!e.getClass().equals(ExportException.class)) {
            Log.e("PublishService", "ItemPublisher get error ");
            e.printStackTrace();
        }
        service.abortTask(e);
    }

    @Override
    public void onItemDone(PublishItem2 item, String id, long time, long backoffTime) {
        Log.i("PublishService", "Finish prepare folder " + id);
        synchronized (service._lock) {
            if (service.mTaskId == 0) {
                return;
            }
            service.mPublishContext.target.folderId = id;
            service.mPublishContext.totalTime += time;
            service.mPublishContext.waitingTime += backoffTime;
            service.processItems();
        } // synchronized

        // This runs after the lock is released, so uploadItems is called without holding it.
        if (service.mPublishContext.autoUpload) {
            service.uploadItems();
        }
    }
}
