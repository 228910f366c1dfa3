/*
 * Runs a publish sync and blocks the calling sync thread until it is released. onPerformSync opens
 * a session, writes a start log, starts the publish task and asks the main Lucy sync to run, then
 * waits on syncLock until another thread calls notify() on it, as cancelSync2 does. The inherited
 * fields sessionId, sessionLogs, pendingTasks and publishTask are set here only while syncLock is
 * held.
 */
package com.htc.lucy.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.util.AppConfig;

class ChinaPublishSyncAdapter extends LucySyncAdapter {
	public ChinaPublishSyncAdapter(Context context) {
		super(context);
	}

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
        SyncResult syncResult) {
        Log.v("LucySyncCloud", "ChinaPublishNoteSyncAdapterService onPerformSync()");
        synchronized (syncLock) {

          if(extras != null) {
            // A caller-supplied SESSIONID lets this run and the note sync it triggers share one
            // session log; otherwise the current time in milliseconds becomes the id.
            sessionId = extras.getString("SESSIONID", Long.toString(System.currentTimeMillis()));
          }else {
            sessionId = Long.toString(System.currentTimeMillis());
          }
          LucyDBManager dbManager = null;
          try {
              Intent syncIntent = new Intent("com.htc.lucy.SYNC_ICON_STATUS");
              syncIntent.putExtra("SYNC_ICON_FLAG", true);
              context.sendBroadcast(syncIntent);
              
              dbManager = new LucyDBManager(context);
              SyncLogUtil.SyncLog log = SyncLogUtil.writeSyncStartLog(dbManager.getWritableDb(), sessionId);
              this.sessionLogs.put(sessionId, log);
              startPublishTask(context, 0);
              // This counts the publish task. A second count is added below only when a Lucy
              // account exists, so pendingTasks grows by 2 with an account and by 1 without.
              this.pendingTasks++;
              
              final Account lucyAccount = LucyAccounts.getLucyAccount(context);
              if (lucyAccount != null) {
                // No request is made while a com.htc.lucy sync is already active or pending, but
                // that sync is still counted.
                if(!SyncUtil.isSyncActive(context)) {
                  if (AppConfig.debugMode) {
                    Log.v("LucySyncCloud", "Trigger LucySyncAdapterService to run!!");
                  }
                  final Bundle bundle = new Bundle();
                  bundle.putInt("REQUEST_SYNC_TYPE", 1);
                  bundle.putString("SESSIONID", this.sessionId);
                  NoteSyncTrigger.requestSync(context, lucyAccount, bundle);
                }else {
                  if (AppConfig.debugMode) {
                    Log.v("LucySyncCloud", "LucySyncAdapterService is running!!");
                  }
                }
                this.pendingTasks++;
              }
              
              // This releases syncLock until notify() wakes it. Only then can other threads enter
              // their synchronized(syncLock) blocks. An interrupt ends the wait early and falls
              // through to finally.
              this.syncLock.wait();
          }catch(InterruptedException e) {
        		e.printStackTrace();
          }finally {
              if(dbManager != null) {
                  dbManager.close();
              }
          }
          Log.v("LucySyncCloud", "ChinaPublishNoteSyncAdapterService onPerformSync() Finish, Lucy Sync is done!!");
        }
    }
    
    
    @Override
    protected void cancelSync2() {
      synchronized(this.syncLock) {
        Log.v("LucySyncCloud", "ChinaPublishNoteSyncAdapterService onSyncCanceled() invoke");
        if(publishTask != null) {
          publishTask.cancel(true);
          publishTask = null;
        }
        
        final Account lucyAccount = LucyAccounts.getLucyAccount(context);
        if (lucyAccount != null) {
          ContentResolver.cancelSync(lucyAccount, "com.htc.lucy");
        }
        
        // Zeroing the count and notifying lets the blocked onPerformSync return at once instead of
        // waiting for done broadcasts.
        this.pendingTasks = 0;
        this.syncLock.notify();
          
      }
    }
}
