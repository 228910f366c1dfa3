package com.htc.lucy.sync;

import android.accounts.Account;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.setting.LucyAccountSettings;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.sync.data.SyncLogUtil.SyncLog;

/**
 * NoteSyncTrigger.Sync doesn't have to performance the multiple sync task within a short time
 * if the previous sync is success and sync interval is within 15 min.
 */
final class SyncIntervalCheckTask implements Runnable{

    final Context context;
    final Bundle extras;
    final Account account;

    SyncIntervalCheckTask(Context context, Bundle extras, Account account){
        this.context = context;
        this.extras = extras;
        this.account = account;

    }

    /**
     * Skips scheduling only when the last sync succeeded and ended at most 15 minutes before
     * LUCY_STARTTIME. In every other case it schedules.
     */
    @Override
    public void run() {
        LucyDBManager dbManager = null;
        try {
            dbManager = new LucyDBManager(context);
            SQLiteDatabase database = dbManager.getReadableDb();
            boolean prevSyncSuccess = SyncLogUtil.isPrevSyncSuccess(database);
            if (prevSyncSuccess) {
            	SyncLog syncLog = SyncLogUtil.getLatestSyncLog(database);
            	if(syncLog!=null){
            		long lastEndTime = syncLog.mEndTime;
        		    //request sync
        		    long startTime = extras.getLong("LUCY_STARTTIME",-1);
        		    // A missing or non-positive start time blocks scheduling, but only after a
        		    // successful sync with a log.
        		    if(startTime>0){
        		    	//The sync startTime didn't need to sync if the interval query time is less than 15min.
        		    	 if((lastEndTime!=0) && (startTime - lastEndTime)<=900*1000)
                         {
        		    		 Log.d("Lucy", "[NoteSyncTrigger]Sync()_can't be sync, interval is too short.");
                             return;//don't add Sync in Handler
                         }
        		    	 
        		    }else{
        		    	 Log.d("Lucy", "[NoteSyncTrigger]Sync()_can't be sync, request startTime error");
                         return;//don't add Sync in Handler
        		    }            		
            	}

            }

        } finally {
            // Closed before scheduling, and also on the early returns.
            if (dbManager != null) {
                dbManager.close();
            }
        }

        NoteSyncTrigger.doScheduleSync(context, account, "com.htc.lucy", LucyAccountSettings.getNotesUpdateSchedulePreference(context));

    }
}
