/*
 * Turns sync completion broadcasts into calls on the sync adapter of
 * ChinaPublishNoteSyncAdapterService, always under its syncLock. Note-sync and publish done
 * messages call tryStopService, and the publish one first writes the session's end log.
 * ACTION_CHINA_ALL_SYNC_DONE notifies syncLock to wake a thread waiting on it.
 */
package com.htc.lucy.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;

class SyncDoneReceiver extends BroadcastReceiver {
	final ChinaPublishNoteSyncAdapterService service;
	SyncDoneReceiver(ChinaPublishNoteSyncAdapterService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    if (action.equals("com.htc.lucy.LUCY_SYNC_DONE")) {
      int state =  intent.getIntExtra("SYNC_STATUS", 0);
      // State 1 is success and 11 is a user stop. A user stop only logs, while every other state
      // is handled like success.
      if(state == 1) {
    	Log.v("LucySyncCloud", "ChinaPublishNoteSyncAdapterService receive Notes Sync STATE_SUCCESS");
        synchronized (this.service.getSyncAdapter().syncLock) {
          Log.d("LucySyncCloud", "ChinaPublishNoteSyncAdapterService unlock mSyncLock");
          this.service.getSyncAdapter().tryStopService();
        }
      }else if(state == 11) {
    	Log.v("LucySyncCloud", "ChinaPublishNoteSyncAdapterService receive STATE_SYNC_USER_STOP");
      } else {
    	Log.v("LucySyncCloud", "ChinaPublishNoteSyncAdapterService receive ACTION_LUCY_SYNC_DONE state: "+state);  
        synchronized (this.service.getSyncAdapter().syncLock) {
          this.service.getSyncAdapter().tryStopService();
        }
      }
    } else if (action.equals("com.htc.lucy.ACTION_PUBLISH_SYNC_DONE")) {
    	Log.v("LucySyncPublish", "ChinaPublishNoteSyncAdapterService receive ACTION_PUBLISH_SYNC_DONE");
      // The log is removed by the current sessionId, so a second publish broadcast for the same
      // session finds nothing and writes no end log.
      SyncLogUtil.SyncLog log = this.service.getSyncAdapter().sessionLogs.remove(this.service.getSyncAdapter().sessionId);
      if (log != null) {
        int state = intent.getIntExtra("KEY_PUBLISH_SYNC_STATE", 0);
        // Only a publish state of 1 writes the end log; tryStopService below runs whatever the
        // state.
        if (state == 1) {
          log.mState = 1;
          log.mChangeId = 0;
          LucyDBManager dbManager = new LucyDBManager(context);
          SyncLogUtil.writeSyncEndLog(dbManager.getWritableDb(), log, this.service.getSyncAdapter().sessionId);
          dbManager.close();
        }
      }
      synchronized (this.service.getSyncAdapter().syncLock) {
        this.service.getSyncAdapter().tryStopService();
      }
    }
    else if(action.equals("com.htc.lucy.ACTION_CHINA_ALL_SYNC_DONE")) {
		Log.v("LucySyncPublish", "ChinaPublishNoteSyncAdapterService receive ACTION_CHINA_ALL_SYNC_DONE");
    	synchronized(this.service.getSyncAdapter().syncLock) {
    		// notify() must be called by the thread holding the monitor, hence the synchronized
    		// block.
    		this.service.getSyncAdapter().syncLock.notify();
    	}
    }
	}

}
