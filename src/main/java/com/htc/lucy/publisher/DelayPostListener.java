/*
 * Receives share-posting events for a finished publish and logs each posted item. When posting
 * ends, it copies any key/value pairs the share items carry into the post's properties and
 * republishes the post if any were copied. It then clears the processing notification.
 */
package com.htc.lucy.publisher;

import android.util.Log;

import java.util.ArrayList;

class DelayPostListener implements DelayPostListener2 {
    DelayPostListener(PublishFinishTask f, int id) {
        this.finishTask = f;
        this.notificationId = id;
    }
    final PublishFinishTask finishTask;
    final int notificationId;

    @Override
    public void onItemPosted(PublishShareItem item) {
        Log.i("PublishService", "DelayPostHelper process: " + item.title);
    }

    @Override
    public void onFinished() {
        Log.i("PublishService", "DelayPostHelper finish");
        boolean updated = false;
        // These are the items PublishFinishTask handed to the notifier, so each entry is a
        // PublishShareItem.
        for (PublishShareItem item : (ArrayList<PublishShareItem>)finishTask.items) {
            if (item.key != null) {
                finishTask.post.properties.put(item.key, item.value);
                updated = true;
            }
        }
        if (updated) {
            try {
                // A failure is only printed, so the notification below is still cancelled.
                finishTask.publisher.publishPost(finishTask.post);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finishTask.service.mPublishNotificationManager.cancelNotification(notificationId);
    }
}
