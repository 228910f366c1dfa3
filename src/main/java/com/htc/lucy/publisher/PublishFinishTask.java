/*
 * Final step of a publish task, run as a Runnable. It replaces the task's progress notification
 * with a processing one, publishes the note's post through the blog service, marks the note as
 * published in the local database and broadcasts the change. It then gives the share items the
 * resulting links and hands them to the notifier. A message with elapsed, upload and waiting times
 * goes to the service. Any exception aborts the task, and the database helper is closed in every
 * case.
 */
package com.htc.lucy.publisher;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.setting.LucyPreferences;

import java.util.ArrayList;

class PublishFinishTask implements Runnable {
    PublishFinishTask(PublishService s, BlogService p, ArrayList items, PostEntry e) {
        this.service = s;
        this.publisher = p;
        this.items = items;
        this.post = e;
    }
    final PublishService service;
    final BlogService publisher;
    final ArrayList items;
    final PostEntry post;

    @Override
    public void run() {
        // The default link is the target folder name; it stays that way when there is no post.
        String link = service.mPublishContext.target.folderName;
        String pageLink = null;
        LucyDBManager db = new LucyDBManager(service);
        try {
            // Fresh id for the processing notification; DelayPostListener cancels it once posting
            // ends, or it is cancelled directly when there are no share items.
            int taskid = (int) System.currentTimeMillis();
            Message notifyMsg = null;
            service.mPublishNotificationManager.cancelNotification(service.mTaskId);
            service.mPublishNotificationManager.showProcessing(taskid);
            if (service.mPublishContext.post != null) {
                service.mPublishContext.post.url = service.mPublishContext.target.folderName;
                SQLiteDatabase blogDB = db.getWritableDb();
                // Article link prefix for published posts, also saved in preferences; the post id
                // is appended after publishing.
                String publishLink = service.mPublishContext.siteLink + "/#/article/";
                LucyPreferences.setBlogLink(service, publishLink);
                Log.i("PublishService", "[done]link:" + publishLink);
                // For an unpublished post the link points at its folder with a blog=false query,
                // for example url "F" and folderId "7" give "F/7?blog=false". This replaces the
                // post url before the post is sent.
                if (!service.mPublishContext.post.published) {
                    service.mPublishContext.post.content = "";    // clean on private
                    String blogFolder = service.mPublishContext.post.url;
                    link = blogFolder + "/" + service.mPublishContext.post.folderId + "?blog=false";
                    service.mPublishContext.post.url = link;
                    pageLink = blogFolder + "/" + service.mPublishContext.post.fileName;
                }
                publisher.publishPost(service.mPublishContext.post);
                // For example, prefix "S/#/article/" and postId "42" give the link
                // "S/#/article/42".
                if (service.mPublishContext.post.published) {
                    link = publishLink + service.mPublishContext.post.postId;
                    pageLink = service.mPublishContext.post.url + "/" +
                            service.mPublishContext.post.fileName;
                }
                ContentValues values = new ContentValues();
                values.put("published_id", String.valueOf(service.mPublishContext.post.postId));
                values.put("status", 2);
                // The row gets status 2 and the post id; the refresh and broadcast happen only
                // when a row matched noteId.
                if (blogDB.update("notes", values, "id=?", new String[] {
                    String.valueOf(service.mPublishContext.noteId)
                }) > 0) {
                    NoteNavigator.uploadNoteId(service, service.mPublishContext.noteId);
                    Intent intent = new Intent("com.htc.lucy.ACTION_PUBLISH_CHANGE_DONE");
                    intent.putExtra("KEY_PUBLISH_ID", String.valueOf(service.mPublishContext.post.postId));
                    intent.putExtra("KEY_PUBLISH_TITLE", service.mPublishContext.post.title);
                    service.sendBroadcast(intent);
                }
            }
            else {
                pageLink = null;
            }
            notifyMsg = Message.obtain();
            notifyMsg.what = -2147483642;
            notifyMsg.getData().putString("link", link);
            long now = System.currentTimeMillis();
            // Times in seconds, taken from the context's counters, for the result message.
            float time = (now - service.mPublishContext.startTime) / 1000L;
            float publishTime = service.mPublishContext.totalTime / 1000L;
            float waitTime = service.mPublishContext.waitingTime / 1000L;
            notifyMsg.getData().putString("uploadTime", String.valueOf(time));
            notifyMsg.getData().putString("totalUploadTime", String.valueOf(publishTime));
            notifyMsg.getData().putString("uploadWaitingTime", String.valueOf(waitTime));

            // Each share item gets the same link and page URL; the processing notification stays
            // up until DelayPostListener finishes.
            if (items != null) {
                for (PublishShareItem item : (ArrayList<PublishShareItem>)items) {
                    item.link = link;
                    item.pageUrl = pageLink;
                }
                PublishNotifier poster = new PublishNotifier(service);
                poster.postAll(link, items, new DelayPostListener(this, taskid));
            } else {
                service.mPublishNotificationManager.cancelNotification(taskid);
            }
            // Cleanup runs before the result message is sent.
            if (service.mPublishContext.autoClean) {
                service.cleanTask(null);
            }
            service.sendMessage(notifyMsg);
        } catch (Exception e) {
            e.printStackTrace();
            service.abortTask(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }   // try
    }
}
