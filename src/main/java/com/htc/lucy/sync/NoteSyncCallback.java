/*
 * Completion callbacks for the single-note download in slot 3. On error the slot is cleared and
 * the task aborted with LUCY_SYNC_ONE_NOTE_DONE. On success the next queued download starts, or
 * the service stops if stoppable.
 */
package com.htc.lucy.sync;

import com.htc.lucy.sync.cloud.SyncLogger;

//single note sync callback
class NoteSyncCallback implements SyncLogger {
	
	final SyncService service;
	NoteSyncCallback(SyncService service) {
		this.service = service;
	}
	

	@Override
	public void log(String message, Exception e) {
		e.printStackTrace();
    service.cleanRunningStatus(3, message);
    service.abortTask(e, "com.htc.lucy.LUCY_SYNC_ONE_NOTE_DONE");
		
	}

	@Override
	public void log(String message, Object data) {
		service.cleanRunningStatus(3, message);
    if(!service.singleDownloadQueue.isEmpty()) {
      service.tryExecuteDownload(null);
    } else {
      if(service.isServiceStopable()) {
        service.stopSelf();
      }
    }
	}

}
