/*
 * Runnable that opens the app database, clears its sync log through SyncLogUtil and closes it
 * again, so each run uses its own short-lived connection.
 */
package com.htc.lucy.sync;

import android.content.Context;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;

class ClearSyncLogTask implements Runnable {

	final AccountRemoveListener listener;
	final Context context;
	ClearSyncLogTask(AccountRemoveListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	public void run() {
		LucyDBManager dbManager = new LucyDBManager(this.context);
		SyncLogUtil.clearSyncLog(dbManager.getWritableDb());
		dbManager.close();
		
	}

}
