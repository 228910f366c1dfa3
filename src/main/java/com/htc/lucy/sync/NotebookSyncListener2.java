/*
 * Ends the notebook pass of FullSyncTask. It records any error in lastError, sets waiting on a
 * true result, and notifies lock to release the sync thread, which blocks right after handing the
 * notebook task on.
 */
package com.htc.lucy.sync;

import android.util.Log;

import com.htc.lucy.sync.cloud.SyncLogger;

class NotebookSyncListener2 implements SyncLogger {
    final FullSyncTask owner;

    NotebookSyncListener2(FullSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void log(String sessionId, Exception e) {
        Log.d("LucySyncCloud", "[FullSyncTask] onError()");
        if (e != null) {
            e.printStackTrace();
            owner.lastError = e;
        }
        //notify others the execution is finished
        synchronized (owner.lock) {
            owner.lock.notify();
        }
    }

    @Override
    public void log(String sessionId, Object data) {
        Log.d("LucySyncCloud", "[FullSyncTask] onFinish()");
        // data must be a non-null Boolean, since the cast and unboxing run before notify.
        Boolean result = (Boolean) data;
        if (result) {
            owner.waiting = true;
        }
        //notify others the execution is finished
        synchronized (owner.lock) {
            owner.lock.notify();
        }
    }


}
