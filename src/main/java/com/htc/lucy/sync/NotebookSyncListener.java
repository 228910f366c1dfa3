/*
 * Adapts SyncLogger callbacks for a SingleNoteUploadTask: each callback passes the message to the
 * owner's listener2 and wakes a thread waiting on uploadLock, and the error callback also stores
 * the exception for the owner before notifying.
 */
package com.htc.lucy.sync;

import android.util.Log;

import com.htc.lucy.sync.cloud.SyncLogger;

class NotebookSyncListener implements SyncLogger {
	final SingleNoteUploadTask owner;
	NotebookSyncListener(SingleNoteUploadTask owner) {
		this.owner = owner;
	}
	@Override
	public void log(String msg, Exception ex) {
		owner.listener2.onNotebookEnd2(msg);
		ex.printStackTrace();
		owner.notebookSyncException = ex;
		synchronized(owner.uploadLock) {
			owner.uploadLock.notify();
		}
	}

	@Override
	public void log(String msg, Object value) {
		Log.d("LucySyncCloud", "doNotebookSync()-onFinish()");
		owner.listener2.onNotebookEnd2(msg);
		synchronized(owner.uploadLock) {
			owner.uploadLock.notify();
		}
	}
	
}
