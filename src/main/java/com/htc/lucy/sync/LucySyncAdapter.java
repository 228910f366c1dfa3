/*
 * Runs one sync request: it logs the session's start, starts up to two background jobs depending
 * on account type and storage mode, and then blocks the sync thread on syncLock until those jobs
 * report back. Each started job raises pendingTasks. SyncBroadcastReceiver calls tryStopService
 * under the same lock as each job's done broadcast arrives, and when the count reaches zero it
 * notifies the waiting thread. cancelSync2 instead cancels the running work, writes the cancelled
 * state to the session's log, zeroes the count and wakes the thread. startPublishTask launches
 * PublishArticlesTask, which can call it again to retry with a higher attempt number.
 */
package com.htc.lucy.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.sync.data.SyncLogUtil.SyncLog;
import com.htc.lucy.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class LucySyncAdapter extends AbstractThreadedSyncAdapter {
    protected Context context; 
    protected String sessionId;
    /**
     * Monitor that onPerformSync waits on and that tryStopService and cancelSync2 notify; every
     * change to pendingTasks in this class happens while it is held.
     */
    protected Object syncLock = new Object();
    /**
     * Number of started jobs whose done broadcast has not yet been counted; tryStopService wakes
     * the sync thread only when it drops to exactly zero.
     */
    protected int pendingTasks = 0;
    /**
     * Start log of each running session, keyed by session id; the receiver and cancelSync2 remove
     * the entry before writing the end log, so a session gets at most one end log from them.
     */
    protected Map<String, SyncLog> sessionLogs = new HashMap<String, SyncLog> ();
    /**
     * PublishArticlesTask retries only while its attempt number is below this, so attempts 0, 1
     * and 2 can each start a follow-up and at most four tasks run in one chain.
     */
    protected static int maxRetries = 3;
    /**
     * Most recent publish task; when it is set, cancelSync2 cancels it instead of cancelling the
     * HTC account's sync.
     */
    protected AsyncTask<Context, Void, Void> publishTask = null;
    
    /**
     * Session the sync thread is currently blocked on; the receiver counts non-success
     * LUCY_SYNC_DONE broadcasts only when their session id equals this.
     */
    String waitingSessionId;
    public LucySyncAdapter(Context context) { 
        super(context, true);
        this.context = context; 
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
            String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        Log.v("LucySyncCloud", "LucySyncAdapterService onPerformSync()");
        // Session id comes from the SESSIONID extra, falling back to the current time in
        // milliseconds as a decimal string when the extra or the whole bundle is missing.
        synchronized (syncLock) {
            if (extras != null)
                sessionId = extras.getString("SESSIONID",
                        String.valueOf(System.currentTimeMillis()));
            else
                sessionId = String.valueOf(System.currentTimeMillis());
            LucyDBManager dbm = null;
            try {
                Log.v("LucySyncCloud", "LucySyncAdapterService SyncAdapter wait for SYNC_DONE! Session Id: "+ sessionId);
                Intent syncIconIntent = new Intent("com.htc.lucy.SYNC_ICON_STATUS");
                syncIconIntent.putExtra("SYNC_ICON_FLAG", true);
                context.sendBroadcast(syncIconIntent);
                dbm = new LucyDBManager(context);
                // The start log is kept by session id so that whichever side ends the session can
                // fill in its state and write the end log.
                SyncLog log = SyncLogUtil.writeSyncStartLog(dbm.getWritableDb(), sessionId);
                sessionLogs.put(sessionId, log);
                // Only an account of type com.htc.lucy.account starts the cloud note sync service,
                // and that job adds one to pendingTasks.
                if (account != null && account.type.equals("com.htc.lucy.account")) {
                    Intent cloudSYNC = new Intent("com.htc.lucy.REQUEST_SYNC");
                    cloudSYNC.putExtra("SESSIONID", sessionId);
                    cloudSYNC.setPackage("com.htc.lucy");
                    context.startService(cloudSYNC);
                    pendingTasks++;
                }
                // In Google Drive mode the publish task is the second job; otherwise an HTC
                // account adds one job, and the count is raised whether a new sync was requested
                // or another account's sync is already running.
                if (LucyPreferences.isUseGDrive(context)) {
                    if (account != null && account.type.equals("com.htc.lucy.account")) {
                        if (AppConfig.debugMode)
                            Log.v("LucySyncCloud",
                                    "Perform google publish service to run!!");
                        startPublishTask(context, 0);
                        pendingTasks++;
                    }
                } else {
                    Account htcAccount = LucyAccounts.getHtcAccount(context);
                    if (htcAccount != null) {
                        if (!SyncUtil.isOtherAccountSyncing(context)) {
                            if (AppConfig.debugMode)
                                Log.v("LucySyncCloud",
                                        "Trigger ChinaPublishNoteSyncAdapterService to run!!");
                            Bundle settingsBundle = new Bundle();
                            settingsBundle.putInt(
                                    "REQUEST_SYNC_TYPE",
                                    1);
                            settingsBundle.putString("SESSIONID",
                                    sessionId);
                            NoteSyncTrigger.requestSync(context, htcAccount,
                                    settingsBundle);
                        } else {
                            if (AppConfig.debugMode)
                                Log.v("LucySyncCloud",
                                        "ChinaPublishNoteSyncAdapterService is running!!");
                        }
                        pendingTasks++;
                    }
                }

                // Set before waiting so the receiver can match failure broadcasts; wait() releases
                // syncLock, which lets the receiver and cancelSync2 enter their synchronized
                // blocks while this thread is parked.
                waitingSessionId = sessionId;
                // released once every pending task has reported back, or on cancel
                syncLock.wait();
            } catch (InterruptedException ex) {
                // An interrupt is only logged; the method then closes the database and finishes as
                // if the jobs had completed.
                ex.printStackTrace();
            } finally {
                // The database manager stays open for the whole wait and is closed here whether or
                // not the wait was interrupted.
                if (dbm != null)
                    dbm.close();
            }
            Log.v("LucySyncCloud",
                            "LucySyncAdapterService onPerformSync() Finish, Lucy Sync is done!!");
            // The icon is cleared here only in GDrive mode; in the other mode tryStopService
            // or cancelSync2 clears it.
            if (LucyPreferences.isUseGDrive(context)) {
                Intent syncIconIntent2 = new Intent("com.htc.lucy.SYNC_ICON_STATUS");
                syncIconIntent2.putExtra("SYNC_ICON_FLAG", false);
                context.sendBroadcast(syncIconIntent2);
            }
        }

    }

    @Override
	public void onSyncCanceled() {
    	// Local cancellation runs before the framework's own handling.
    	cancelSync2();
		super.onSyncCanceled();
	}

	protected void cancelSync2() {
        Log.d("LucySyncCloud", "[SyncAdapterService]cancelSync()");
        synchronized (syncLock) {
            Log.v("LucySyncCloud",
                    "LucySyncAdapterService onSyncCanceled() invoke");
            // A running publish task is cancelled with interruption and forgotten; only when none
            // exists is the HTC account's sync cancelled for the com.htc.lucy authority.
            if (publishTask != null) {
                publishTask.cancel(true);
                publishTask = null;
            } else {
                Account htcAccount = LucyAccounts.getHtcAccount(context);
                if (htcAccount != null) {
                    ContentResolver.cancelSync(htcAccount,
                            "com.htc.lucy");
                }
            }
            // The cancel request is sent to the cloud service even when sessionId is still null.
            Intent cancelSYNC = new Intent("com.htc.lucy.CANCEL_SYNC");
            cancelSYNC.putExtra("SESSIONID", sessionId);
            cancelSYNC.setPackage("com.htc.lucy");
            context.startService(cancelSYNC);
            if (sessionId != null) {
                // Removing the log means a LUCY_SYNC_DONE that arrives later for this session
                // finds nothing to write; 11 is the same state the receiver treats as a user stop.
                SyncLog log = sessionLogs.remove(sessionId);
                if (log != null) {
                    LucyDBManager dbm = new LucyDBManager(context);
                    log.mState = 11;
                    SyncLogUtil.writeSyncEndLog(dbm.getWritableDb(), log,
                            sessionId);
                    dbm.close();
                }
            }
            if (!LucyPreferences.isUseGDrive(context)) {
                Intent syncIconIntent = new Intent("com.htc.lucy.SYNC_ICON_STATUS");
                syncIconIntent.putExtra("SYNC_ICON_FLAG", false);
                context.sendBroadcast(syncIconIntent);
            }
            // The count is zeroed and the waiter notified directly, rather than through
            // tryStopService.
            pendingTasks = 0;
            syncLock.notify();
        }
    }
    
    protected void startPublishTask(Context context, int tryNum) {
		Log.d("LucySyncCloud", "[SyncAdapterService]syncPublishedNotes()");
		// The field is replaced on every call, so after a retry cancelSync2 targets the newest
		// task.
		publishTask = new PublishArticlesTask(this, context, tryNum);
		// The thread pool executor lets the task run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		publishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
	}
    
    // caller must hold syncLock
    protected void tryStopService() {
        Log.d("LucySyncCloud", "[SyncAdapterService]tryToStopSyncService()");
        // Example: a Lucy account in Google Drive mode starts two jobs; the first done broadcast
        // takes the count from 2 to 1 and nothing happens, the second takes it to 0 and wakes
        // onPerformSync.
        pendingTasks--;
        if (pendingTasks == 0) {
        	syncLock.notify();
            // Outside Google Drive mode the all-done broadcast and the icon reset are sent here;
            // in Google Drive mode onPerformSync clears the icon itself after waking.
            if (!LucyPreferences.isUseGDrive(context)) {
                if (AppConfig.debugMode)
                        Log.v("LucySyncCloud", "All china sync is done!!");
                context.sendBroadcast(new Intent("com.htc.lucy.ACTION_CHINA_ALL_SYNC_DONE"));
                Intent syncIconIntent = new Intent("com.htc.lucy.SYNC_ICON_STATUS");
                syncIconIntent.putExtra("SYNC_ICON_FLAG", false);
                context.sendBroadcast(syncIconIntent);
            }
        }
    }
}
