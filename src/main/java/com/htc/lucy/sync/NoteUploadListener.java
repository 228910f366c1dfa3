/*
 * Reports the end of one upload to FullSyncTask: an error is stored in lastError, and either
 * callback notifies lock once to wake the thread waiting in doUploadTask2.
 */
package com.htc.lucy.sync;

import android.util.Log;

import com.htc.lucy.sync.cloud.SyncLogger;

class NoteUploadListener implements SyncLogger {
    final FullSyncTask owner;

    NoteUploadListener(FullSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void log(String sessionId, Exception e) {
        Log.d("LucySyncCloud", "[FullSyncTask] doUploadTask()->onError()");
        if (e != null) {
            e.printStackTrace();
            owner.lastError = e;
        }

        // The error is stored before notify, so the woken sync thread can see it when it checks
        // lastError after the uploads.
        synchronized (owner.lock) {
            owner.lock.notify();
        }
    }

    @Override
    public void log(String sessionId, Object data) {
        Log.d("LucySyncCloud", "[FullSyncTask] doUploadTask()->onFinish()");
        synchronized (owner.lock) {
            owner.lock.notify();
        }
    }

}
