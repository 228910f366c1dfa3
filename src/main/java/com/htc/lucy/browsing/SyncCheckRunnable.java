/*
 * Reads whether the previous sync succeeded. If it did, it hides the progress after a delay; if
 * not, it requests a partial sync.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

class SyncCheckRunnable implements Runnable{
	final BrowsingNotesTab host;
	SyncCheckRunnable(BrowsingNotesTab host){
		this.host = host;
	}

	@Override
	public void run() {
		LucyDBManager dbManager = new LucyDBManager(host.activity);
		boolean prevSyncSuccess = SyncLogUtil.isPrevSyncSuccess(dbManager.getReadableDb());
		if(dbManager != null){
			dbManager.close();
		}
		// After a successful sync, the progress is hidden 1000 ms later on host.handler. Otherwise
		// a partial sync is requested directly on the thread running this.
		if(prevSyncSuccess){
			host.handler.postDelayed(new DelayedSyncRunnable(this), 1000);
		} else {
			if(AppConfig.debugMode){
				Logger2.logDebug("Lucy", "NotesGridViewActivity sync Triger from last not success");
			}
			host.requestPartialSync();
		}
	}
	
}
