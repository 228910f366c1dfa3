/*
 * Sync service variant that binds a ChinaPublishSyncAdapter and always listens for the China
 * all-sync-done action, no matter which storage mode is set.
 */
package com.htc.lucy.sync;

import android.content.Context;
import android.content.IntentFilter;

public class ChinaPublishNoteSyncAdapterService extends SyncAdapterService {

    @Override
    protected LucySyncAdapter getSyncAdapter() {
        // The adapter is created on the first bind and reused for later binds of the same service
        // instance.
        if (sSyncAdapter == null) {
            sSyncAdapter = new ChinaPublishSyncAdapter(this);
        }
        return sSyncAdapter;
    }

    @Override
    protected void initBroadcastListener(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.htc.lucy.ACTION_PUBLISH_SYNC_DONE");
        intentFilter.addAction("com.htc.lucy.LUCY_SYNC_DONE");
        intentFilter.addAction("com.htc.lucy.ACTION_CHINA_ALL_SYNC_DONE");
        // Uses SyncDoneReceiver instead of the base class receiver; it is registered so that only
        // senders holding the Lucy access permission can reach it.
        mNoteSyncListener = new SyncDoneReceiver(this);
        registerReceiver(mNoteSyncListener, intentFilter, "com.htc.permission.ACCESS_LUCY", null);

    }
}
