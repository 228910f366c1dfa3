/*
 * Turns completion broadcasts from sync jobs into end-of-session log entries and into decrements
 * of the sync adapter's pending count. For LUCY_SYNC_DONE it writes the session's end log with the
 * reported state, adding the change id on success. It then calls tryStopService on success,
 * ignores state 11, and for any other state decrements only when the session is the one the
 * adapter is waiting on. ACTION_PUBLISH_SYNC_DONE always decrements, and
 * ACTION_CHINA_ALL_SYNC_DONE wakes the waiting sync thread directly.
 */
package com.htc.lucy.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.sync.data.SyncLogUtil.SyncLog;

class SyncBroadcastReceiver extends BroadcastReceiver {
    final SyncAdapterService service;
    SyncBroadcastReceiver(SyncAdapterService service) {
		this.service = service;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("com.htc.lucy.LUCY_SYNC_DONE")) {
            String sessionId = intent.getStringExtra("SESSIONID");
            // A missing SYNC_STATUS extra reads as 0 and takes the non-success branch.
            int state = intent.getIntExtra("SYNC_STATUS",
                            0);
            if (sessionId != null) {
                // Removing the entry means a repeated broadcast for the same session writes no
                // second end log.
                SyncLog log = service.getSyncAdapter().sessionLogs.remove(sessionId);
                if (log != null) {
                    log.mState = state;
                    if (state == 1) {
                        // The change id is recorded only for state 1, defaulting to 0 when the
                        // extra is absent.
                        long changeId = intent.getLongExtra("CHANGEID", 0);
                        log.mChangeId = changeId;
                    }
                    final LucyDBManager dbm = new LucyDBManager(context);
                    SyncLogUtil.writeSyncEndLog(dbm.getWritableDb(), log,
                            sessionId);
                    dbm.close();
                }
            }
            if (state == 1) {
                Log.v("LucySyncCloud","LucySyncAdapterService receive Notes Sync STATE_SUCCESS");
                // tryStopService requires syncLock, so it is taken here first.
                synchronized (service.getSyncAdapter().syncLock) {
                    Log.d("LucySyncCloud",
                            "LucySyncAdapterService unlock mSyncLock");
                    service.getSyncAdapter().tryStopService();
                }
            } else if(state == 11) {
            	Log.v("LucySyncCloud","LucySyncAdapterService receive STATE_SYNC_USER_STOP");
            } else {
                Log.v("LucySyncCloud",
                        "LucySyncAdapterService receive ACTION_LUCY_SYNC_DONE state: "
                                + state + ", sessionId:" + sessionId);
                // Example: a state 0 broadcast for session A while the adapter waits on session B
                // is logged but not counted.
                if (!TextUtils.isEmpty(sessionId)
                        && sessionId
                                .equals(service.getSyncAdapter().waitingSessionId)) {
                    synchronized (service.getSyncAdapter().syncLock) {
                        Log.d("LucySyncCloud",
                                "LucySyncAdapterService unlock mSyncLock, waitingSession:"
                                        + service.getSyncAdapter().waitingSessionId);
                        service.getSyncAdapter().tryStopService();
                    }
                }
            }
        } else if (action.equals("com.htc.lucy.ACTION_PUBLISH_SYNC_DONE")) {
            Log.v("LucySyncPublish","LucySyncAdapterService receive ACTION_PUBLISH_SYNC_DONE");
            synchronized (service.getSyncAdapter().syncLock) {
                service.getSyncAdapter().tryStopService();
            }
        } else if (action.equals("com.htc.lucy.ACTION_CHINA_ALL_SYNC_DONE")) {
            Log.v("LucySyncPublish","LucySyncAdapterService receive ACTION_CHINA_ALL_SYNC_DONE");
            synchronized (service.getSyncAdapter().syncLock) {
                // Notifies the waiting sync thread without changing pendingTasks.
                service.getSyncAdapter().syncLock.notify();
            }
        }
    }
}
