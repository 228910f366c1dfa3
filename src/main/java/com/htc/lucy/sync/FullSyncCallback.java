/*
 * Completion callbacks for the full sync in running-pool slot 0. Both the error and the finish
 * path remove the task key from mWaitTaskList and clear slot 0 and mFullSyncTask under the pool
 * lock.
 */
package com.htc.lucy.sync;

import android.util.Log;

import com.htc.lucy.sync.cloud.SyncLogger;

//Full sync callback
class FullSyncCallback implements SyncLogger {

	final SyncService service;
	final String taskId;
	FullSyncCallback(SyncService service, String taskId) {
		this.service = service;
		this.taskId = taskId;
	}
	
	
	@Override
	public void log(String message, Exception e) {
		Log.d("LucySyncCloud", "onError()");
    e.printStackTrace();
    synchronized(service.mRunningPool) {
      service.mWaitTaskList.remove(message);
      service.mRunningPool.set(0, null);
      service.mFullSyncTask = null;
    }
    // Cleanup comes first, so the aborted task no longer counts as running when the LUCY_SYNC_DONE
    // abort goes out.
    service.abortTask(e, taskId, "com.htc.lucy.LUCY_SYNC_DONE");
		
	}


	@Override
	public void log(String message, Object data) {
		Log.d("LucySyncCloud", "onFinish()");
    synchronized(service.mRunningPool) {
      service.mWaitTaskList.remove(message);
      service.mRunningPool.set(0, null);
      service.mFullSyncTask = null;
    }
    if(service.isServiceStopable()) {
       service.stopSelf();
    }	
		
	}

}
