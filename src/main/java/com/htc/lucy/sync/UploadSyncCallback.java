/*
 * Completion callbacks for uploads in running-pool slot 1. Both paths clear the slot; errors go to
 * abortTask, while success starts the next queued upload or stops the service if it is stoppable.
 */
package com.htc.lucy.sync;

import com.htc.lucy.sync.cloud.SyncLogger;

class UploadSyncCallback implements SyncLogger {
	final SyncService service;
	UploadSyncCallback(SyncService service) {
		this.service = service;
	}
	
	@Override
	public void log(String message, Exception e) {
		e.printStackTrace();
    service.cleanRunningStatus(1, message);
    service.abortTask(e);
		
	}

	@Override
	public void log(String message, Object data) {
		service.cleanRunningStatus(1, message);
        if(!service.singleUploadQueue.isEmpty()) {
           service.tryExecuteUpload(null);
        } else {
           if(service.isServiceStopable()) {
              service.stopSelf();
           }
        }
		
	}

}
