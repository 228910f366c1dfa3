/*
 * Requests an account sync after a reboot, but only when the previous sync did not succeed, no
 * sync is pending or active, and automatic sync is on for the com.htc.lucy authority. The request
 * carries REQUEST_SYNC_TYPE when syncType is 5 or 6.
 */
package com.htc.lucy.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.util.AppConfig;

/**
 *request an account sync if trigger by reboot and previous error event
 */
final class RebootSyncCheckTask implements Runnable{
    final int syncType;
    final Account account;
    final Context context;
    final Context appContext;

    RebootSyncCheckTask(int syncType,Account account, Context context, Context appContext){
        this.syncType = syncType;
        this.account = account;
        this.context = context;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        //request sync
        Bundle extras = new Bundle();
        // Any other syncType leaves the bundle empty.
        if(6==syncType){
            extras.putInt("REQUEST_SYNC_TYPE", 6);
        } else if(5==syncType){
        	extras.putInt("REQUEST_SYNC_TYPE", 5);
        }
        boolean isSyncPending = ContentResolver.isSyncPending(account, "com.htc.lucy");
        boolean isSyncActive = ContentResolver.isSyncActive(account, "com.htc.lucy");
        boolean getSyncAutomatically = ContentResolver.getSyncAutomatically(account, "com.htc.lucy");
        if ((!isSyncPending) && (!isSyncActive) && getSyncAutomatically) { 
            LucyDBManager dbManager = new LucyDBManager(context);
            boolean prevSyncSuccess = SyncLogUtil.isPrevSyncSuccess(dbManager.getReadableDb());
            // The local sync log decides: if the last sync succeeded, no request is made.
            if (!prevSyncSuccess) {
                if (AppConfig.debugMode) {
                    Log.v("Lucy", "sync Triger by reboot and previous error event");
                }
                NoteSyncTrigger.requestSync(appContext, account, extras);
            }
            // The database manager is opened and closed only inside the state check branch.
            dbManager.close();
        }
    }
}
