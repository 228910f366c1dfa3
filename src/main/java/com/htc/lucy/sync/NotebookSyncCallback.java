/*
 * Completion callbacks for the notebook task in slot 4. Both paths clear that slot; errors go to
 * abortTask, and success stops the service when it is stoppable.
 */
package com.htc.lucy.sync;

import com.htc.lucy.sync.cloud.SyncLogger;

class NotebookSyncCallback implements SyncLogger {

	final SyncService service;
	NotebookSyncCallback(SyncService service) {
		this.service = service;
	}
	
	
	@Override
	public void log(String message, Exception e) {
		e.printStackTrace();
    service.cleanRunningStatus(4, message);
    service.abortTask(e);
		
	}


	@Override
	public void log(String message, Object data) {
		service.cleanRunningStatus(4, message);
    if(service.isServiceStopable()) {
       service.stopSelf();
    }
		
	}

}
