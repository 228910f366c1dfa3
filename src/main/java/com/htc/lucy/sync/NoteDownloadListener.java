/*
 * Counts down FullSyncTask's downloadLatch once per report from a download task, whether the task
 * failed or finished. An error is stored in lastError, and a true result sets waiting.
 */
package com.htc.lucy.sync;

import com.htc.lucy.sync.cloud.SyncLogger;

class NoteDownloadListener implements SyncLogger  {
    final FullSyncTask owner;

    NoteDownloadListener(FullSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void log(String sessionId, Exception e) {
        if (e != null) {
            e.printStackTrace();
            owner.lastError = e;
        }
        owner.downloadLatch.countDown();
    }

    @Override
    public void log(String sessionId, Object data) {
        Boolean result = (Boolean) data;
        if (result) {
            owner.waiting = true;
        }
        owner.downloadLatch.countDown();
    }
}
