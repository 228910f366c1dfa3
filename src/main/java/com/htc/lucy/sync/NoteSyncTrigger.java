/*
 * Starts, reschedules and gates note syncs through the Android ContentResolver sync framework.
 * requestSync maps a request type from the caller's bundle to a set of sync extras: types 1 and 7
 * force an expedited manual sync, and every other type first needs the sync-enabled check to pass.
 * doScheduleSync replaces the periodic schedule or, for a zero interval, syncs at once.
 * checkPrevSyncStateAndtrigger hands its check to a background task. The receiver itself only
 * handles the logout action, clearing the account-removing flag.
 */
package com.htc.lucy.sync;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.setting.LucyAccountSettings;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;

/** Requests and schedules note syncs. */
public class NoteSyncTrigger extends BroadcastReceiver {

    /** Non sync interval */
    private static final long NON_SYNC_INTV = 15 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * Only the logout action has an effect: it clears the account-removing flag that is set while
     * an account is being removed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d("Lucy","[NoteSyncTrigger] onReceive()->action:"+action);

        if (action.equals("com.htc.lucy.ACTION_LOGOUT")) {
            if(AppConfig.debugMode) {
                Log.d("Lucy", "NoteSyncTrigger receive logout");
            }
            LucyPreferences.setAccountRemoving(context, false);
		}
    }

    /**
     * Synchronized on the class, so concurrent callers cannot interleave schedule changes. With no
     * bundle the type stays 0, which falls to the default branch and only logs a warning, unless
     * the enabled check returns first.
     */
    public static synchronized void requestSync(final Context context, Account account, Bundle bundle) {
        Log.d("Lucy","[NoteSyncTrigger] requestSync()");
        int type = 0;
        String sessionId = null;
        if (null!=bundle) {
            type = bundle.getInt("REQUEST_SYNC_TYPE", 0);
            sessionId = bundle.getString("SESSIONID", "");
        }
        if (account==null) {
            Log.d("Lucy", "[NotesSyncManager] No account");
            return;
        }

        // forced update
        if (type == 1
                || type == 7) {
            Log.d("Lucy", "[NotesSyncManager] Force to update");
        } else {
            // The result is used as an enabled flag, so a false return stops every request type
            // except 1 and 7.
            boolean enable = SyncUtil.isSyncDisabled(context, account);
            if(!enable) {
                Log.d("Lucy", "[NotesSyncManager] Sync is off and not trigger sync");
                return;
            }
        }

        switch (type) {
            case 1:
            // Requests a manual, expedited sync and forwards the session ID only when it is not
            // empty.
            case 7: {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

                if (!TextUtils.isEmpty(sessionId)) {
                    extras.putString("SESSIONID", sessionId);
                }

                ContentResolver.requestSync(account, "com.htc.lucy", extras);

                // reschedule
                if (7 == type) {
                    // Type 7 also rebuilds the periodic schedule from the saved update interval,
                    // so the next automatic sync counts from this forced one.
                    long intv = LucyAccountSettings.getNotesUpdateSchedulePreference(context);
                    doScheduleSync(context, account, "com.htc.lucy", intv);
                }
                break;
            }
            case 2: {
                Thread checkThread = new Thread(new SyncIntervalCheckTask(
                        context, bundle, account));

                boolean isSyncPending = ContentResolver.isSyncPending(account, "com.htc.lucy");
                boolean isSyncActive = ContentResolver.isSyncActive(account, "com.htc.lucy");
                // The check task runs only when no sync is pending or active for the account and
                // refresh-on-open is enabled; otherwise the thread is never started.
                if (!isSyncPending && !isSyncActive && LucyAccountSettings.isRefreshWhenOpen(context)) {
                    checkThread.start();
                }
                break;
            }
            case 4: {
                boolean autoSync = ContentResolver.getSyncAutomatically(account, "com.htc.lucy");
                if (!autoSync) {
                    Log.d("Lucy", "[NotesSyncManager]Schedule Timeout can't be sync, due to auto turn off");
                    return;
                }
                // The caller's bundle is changed in place and passed on, so any extras it carries
                // reach the sync adapter along with the manual flag.
                if (null!=bundle) {
                    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    ContentResolver.requestSync(account, "com.htc.lucy", bundle);
                }

                break;
            }
            case 6: {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);
                // Type 6 turns automatic sync on and requests an expedited initialize sync, which
                // sets up syncing for the account rather than transferring data.
                ContentResolver.setSyncAutomatically(account, "com.htc.lucy", true);
                ContentResolver.requestSync(account, "com.htc.lucy", extras);
                break;
            }
            case 3: {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                // Sets the syncable state to 5 before a manual sync.
                ContentResolver.setIsSyncable(account, "com.htc.lucy", 5);
                ContentResolver.requestSync(account, "com.htc.lucy", extras);
                break;
            }
            case 5: {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(account, "com.htc.lucy", extras);
                break;
            }
            default: {
                Log.w("Lucy", "REQUEST_SYNC with error parameter");
                return;
            }
        }
        if (AppConfig.debugMode) {
            Log.v("Lucy", "[Lucy] onPerformSync()_request sync, sync type: " + type);
        }
    }

    /**
     * Does nothing when no Lucy account exists; otherwise the reboot check runs on a new thread,
     * and the context is passed for two constructor parameters.
     */
    public static void checkPrevSyncStateAndtrigger(final Context context, int type) {
        Account lucyAccount = LucyAccounts.getLucyAccount(context);
        if (lucyAccount!=null) {
            Thread checkThread = new Thread(new RebootSyncCheckTask(type, lucyAccount, context, context));
                checkThread.start();
        }
    }

    /**
     * The interval is in seconds, as addPeriodicSync expects. For example, 3600 drops the old
     * schedule and adds an hourly one, while 0 requests one expedited manual sync, but only if
     * sync is enabled and none is pending or active.
     */
    public static void doScheduleSync(final Context context, Account account, String authority, long updateIntervalSec) {
        Log.d("Lucy", "[NoteSyncTrigger] doScheduleSync()->updateIntervalSec:" + updateIntervalSec);
        if (account != null && !TextUtils.isEmpty(authority)) {

            // Removing the periodic sync keyed by an empty bundle first means a new schedule
            // replaces the old one instead of running beside it.
            ContentResolver.removePeriodicSync(account, authority, new Bundle());

            boolean isSyncPending = false;
            boolean isSyncActive = false;

            // if set updateIntervalSec is larger than 0, add new schedule
            if (updateIntervalSec > 0) {
                ContentResolver.addPeriodicSync(account, authority, new Bundle(), updateIntervalSec);
            } else { // otherwise sync immediately
                isSyncPending = ContentResolver.isSyncPending(account, "com.htc.lucy");
                isSyncActive = ContentResolver.isSyncActive(account, "com.htc.lucy");

                boolean enable = SyncUtil.isSyncDisabled(context, account);
                //request sync
                if (enable && !isSyncActive && !isSyncPending) {
                    Bundle extras = new Bundle();
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    ContentResolver.requestSync(account, "com.htc.lucy", extras);
                }
            }
        }
    }
}
