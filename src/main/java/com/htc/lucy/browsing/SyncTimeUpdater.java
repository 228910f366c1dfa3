/*
 * Refreshes lastSyncTime from the latest successful sync log, formats it as a relative date and
 * posts an action bar update to the tab's handler.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.sync.data.SyncLogUtil.SyncLog;
import com.htc.lucy.util.NoteUtils;

class SyncTimeUpdater implements Runnable {
	
	final BrowsingNotesTab host;
	SyncTimeUpdater(BrowsingNotesTab host){
		this.host = host;
	}
	@Override
	public void run() {
		// update last sync time
		LucyDBManager dbManager = new LucyDBManager(host.activity);
		SyncLog log = SyncLogUtil.getLastSuccessfulSyncLog(dbManager.getReadableDb());
		// Only state 1 updates lastSyncTime; otherwise the earlier value stays.
		if(log != null && log.mState == 1) {
			host.lastSyncTime = log.mEndTime; //save the last success sync time
		}
		if (dbManager != null){
			dbManager.close();
		}
		// The string stays empty unless lastSyncTime is positive, which UpdateActionBarRunnable
		// checks again before using it.
		String lastUpdatedString = "";
		if(host.lastSyncTime > 0) {
			lastUpdatedString = NoteUtils.formatRelativeDate(host.activity, host.lastSyncTime);
		}
		final String shownDate = lastUpdatedString;
		
		// The action bar is not changed here; the update runs later on host.handler with the
		// formatted string.
		host.handler.post(new UpdateActionBarRunnable(this, shownDate));
		
	}

}
