/*
 * Reads the latest successful sync log from the readable database and stores its end time on the
 * tab when its state is 1.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.sync.data.SyncLogUtil.SyncLog;

class LastSyncTimeLoader implements Runnable {	
	final BrowsingNotesTab host;
	LastSyncTimeLoader(BrowsingNotesTab host){
		this.host = host;
	}
	@Override
	public void run() {
		LucyDBManager dbManager = new LucyDBManager(host.activity);
		SyncLog log = SyncLogUtil.getLastSuccessfulSyncLog(dbManager.getReadableDb());
		// For any other state or no log, lastSyncTime keeps its earlier value.
		if(log != null && log.mState == 1) {
			host.lastSyncTime = log.mEndTime; //save the last success sync time
		}
		if(dbManager != null){
			dbManager.close();
		}
	}
}
