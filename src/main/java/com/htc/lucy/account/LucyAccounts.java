/*
 * Static helpers around AccountManager and the app preferences, used by the login window and sync
 * code. Account lookups by type take the first "com.htc.lucy.account" or "com.htc.cs" account, and
 * the Google helpers compare that name with the "com.google" accounts. markUnsyncedRecordsChanged
 * and clearCloudDataAndSyncLogs each open a LucyDBManager, work on its writable database and close
 * it before returning. markLoginState and resetLoginState set and clear a pair of preferences: a
 * removing flag and its start time.
 */
package com.htc.lucy.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.data.NoteController;
import com.htc.lucy.sync.data.NotebookController;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

public class LucyAccounts {
    
    /**
     * Returns the first account of the app's own type, or null when the context is null or no such
     * account is registered. The empty case is also logged as an error. hasLucyAccount and
     * NotesLoginWindow treat null as not logged in.
     */
    public static Account getLucyAccount(Context context) {
        Account account = null;

        if (context != null) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager
                    .getAccountsByType("com.htc.lucy.account");

            if (accounts != null && accounts.length > 0) {
                 // When several accounts of this type exist, only index 0 is ever used.
                 account = accounts[0];
            } else {
                Logger2.logError("Lucy",
                        "[HtcLucyAccount] get account Null!");
                return null;
            }
        }
        return account;
    }

    public static boolean hasLucyAccount(Context context) {
        Account account = getLucyAccount(context);
        return account != null;
    }

    public static Account[] getGoogleAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getAccountsByType("com.google");
    }

    /**
     * Finds the "com.google" account whose name equals the app account's name. Returns null when
     * there is no app account, its name is empty, or no Google account has that name.
     */
    public static Account getMatchingGoogleAccount(Context context) {
        Account[] googleAccounts = getGoogleAccounts(context);
        String lucyAccountName = "";
        Account lucyAccount = getLucyAccount(context);
        if (lucyAccount != null) {
            lucyAccountName = lucyAccount.name;
        }
        // The empty-name guard keeps a missing app account from matching anything.
        if (googleAccounts != null && !TextUtils.isEmpty(lucyAccountName)) {
            for (int i = 0; i < googleAccounts.length; i += 1) {
                if (googleAccounts[i].name.equals(lucyAccountName))
                    return googleAccounts[i];
            }
        }
        return null;
    }

    /**
     * Returns true only when an app account with a non-empty name exists and no Google account
     * carries that name. Without an app account the answer is false, so this never reports a
     * missing account before login.
     */
    public static boolean isLucyAccountMissingFromGoogle(Context context) {
        Account[] googleAccounts = getGoogleAccounts(context);
        String lucyAccountName = "";
        Account lucyAccount = getLucyAccount(context);
        if (lucyAccount != null) {
            lucyAccountName = lucyAccount.name;
        }
        if (googleAccounts != null && !TextUtils.isEmpty(lucyAccountName)) {
            for (int i = 0; i < googleAccounts.length; i += 1) {
                if (googleAccounts[i].name.equals(lucyAccountName))
                    return false;
            }
            return true;
        }
        return false;
    }

    public static String getLucyAccountName(Context context) {
        Account account = getLucyAccount(context);
        String accountName = null;
        if (account != null) {
            accountName = account.name;
        }
        return accountName;
    }

    /**
     * Any setting other than Google Drive is reported as "chinaDrive".
     */
    public static String getDriveType(Context context) {
        return LucyPreferences.isUseGDrive(context) ? "googleDrive"
                : "chinaDrive";
    }

    /**
     * The stored authorization is returned only when Google Drive is off and an app account
     * exists. With Google Drive on, the result is always null.
     */
    public static String getStoredLoginToken(Context context) {
        String key = null;
        if (!LucyPreferences.isUseGDrive(context)) {
            Account account = LucyAccounts.getLucyAccount(context);
            if (account != null) {
                key = LucyPreferences.getAccountAuthorization(context);
            }
        }
        return key;
    }

    /**
     * Sets status 1 on every note that was never uploaded (empty or null guid) and on that note's
     * resources, skipping notes whose status is 3 or 6. Both updates share one transaction, so
     * either both tables change or neither does. Returns false when the database cannot be opened
     * or an update throws; the manager is closed in every case.
     */
    public static boolean markUnsyncedRecordsChanged(Context context) {
        
        LucyDBManager dbm = new LucyDBManager(context);
        SQLiteDatabase db = dbm.getWritableDb();
        boolean result = true;
        if (db != null) {
            //Modify sync status to mark that all notes should be synced.
            try {
                db.beginTransaction();
                // The same two arguments fill the two placeholders in both where clauses.
                String[] selectArgs = {String.valueOf(3), String.valueOf(6)};
                //1. handle resources and count
                ContentValues resourceValues = new ContentValues(1);
                resourceValues.put("status", Integer.valueOf(1));
                StringBuilder builderR = new StringBuilder();
                // Resources are selected through their parent note, using the same condition that
                // the notes update applies below.
                builderR.append("note_id in (select id from notes where ")
                        .append("(guid ='' or guid isNull) and (status <> ? and status <> ?)")
                        .append(")");
                                       
                int resourCount = db.update("resources", resourceValues, builderR.toString(), selectArgs);
                if (AppConfig.debugMode) {
                    Logger2.logDebug("Lucy", "Login data process, handle resource status and changed count: " + resourCount);
                }
                
                //2. handle notes and count
                ContentValues notesValues = new ContentValues(1);
                notesValues.put("status", Integer.valueOf(1));
                
                int notesCount = db.update("notes", notesValues, "(guid ='' or guid isNull) and (status <> ? and status <> ?)", selectArgs);
             
                if (AppConfig.debugMode) {
                    Logger2.logDebug("Lucy", "Login data process, handle notes status and changed count: " + notesCount);
                }
                // Without this call, endTransaction rolls back, so an exception in either update
                // discards both.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.logError("Lucy", e.getMessage());
                result = false;
            } finally {
                // endTransaction can throw IllegalStateException. It is caught so that dbm.close
                // below still runs.
                try {
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    Logger2.logError("Lucy", e.getMessage());
                }
            }
        } else {
            result = false;
        }
        dbm.close();
        return result;
    }

    /**
     * Deletes cloud-derived notebook data, then clears sync logs. With Google Drive off and a
     * "com.htc.cs" account present, only the log change ids are cleared; otherwise the whole sync
     * log table is cleared. Does nothing for a null context.
     */
    public static void clearCloudDataAndSyncLogs(Context context) {
        if (context != null) {
            LucyDBManager dbm = new LucyDBManager(context);
            SQLiteDatabase db = dbm.getWritableDb();
            NotebookController ndc = new NotebookController(db);
            NoteController nc = new NoteController(db);
            // Clear table notebook and notes table.
            ndc.deleteAllCloudData();

            if (!LucyPreferences.isUseGDrive(context)
                    && LucyAccounts.getHtcAccount(context) != null) {
                SyncLogUtil.clearAllSyncLogChangId(db);
            } else {
                SyncLogUtil.clearSyncLog(db); // Clear synclog table.
            }

            dbm.close();
        }

    }

    public static void removeLucyAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account account = LucyAccounts.getLucyAccount(context);

        if (account != null) {
            // removeAccount runs asynchronously and no callback is given, so the account may still
            // be listed right after this returns.
            am.removeAccount(account, null, null);
        }
    }
    
    /**
     * Undoes markLoginState by writing false and a zero start time.
     */
    public static void resetLoginState(Context context) {
        LucyPreferences.setAccountRemoving(context, false);
        LucyPreferences.setAccountRemoveStartTime(context, 0L);
    }

    /**
     * Records that a removal is under way and when it began, in milliseconds since the epoch.
     */
    public static void markLoginState(Context context) {
        LucyPreferences.setAccountRemoving(context, true);
        LucyPreferences.setAccountRemoveStartTime(context, System.currentTimeMillis());
    }

    public static Account[] getHtcAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getAccountsByType("com.htc.cs");
    }

    /**
     * Same first-account selection as getLucyAccount, but for "com.htc.cs"; logs when none exists.
     */
    public static Account getHtcAccount(Context context) {
        Account account = null;
        if (context != null) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager
                    .getAccountsByType("com.htc.cs");
            if (accounts != null && accounts.length > 0) {
                 account = accounts[0];
            } else {
                Logger2.logError("Lucy",
                        "[HtcLucyAccount] get htc account Null!");
            }
        }
        return account;
    }

    /**
     * Reports a mismatch only when preferences still hold an account name but no "com.htc.cs"
     * account exists. The reverse case (account present, stored name cleared) returns false and is
     * only logged in debug mode.
     */
    public static boolean isHtcAccountPreferenceMismatch(Context context) {
        boolean isMismatch = false;
        Account account = getHtcAccount(context);
        String accountName = LucyPreferences.getHtcAccountName(context);
        if(account == null && !TextUtils.isEmpty(accountName)) {
            isMismatch = true;
        } else if(account != null && TextUtils.isEmpty(accountName)) {
            if(AppConfig.debugMode) Logger2.logVerbose("Lucy", "[HtcLucyAccount] htc account is existed but prefrence is clear!");
        }
        return isMismatch;
    }
    
    /**
     * Returns the first "com.htc.cs" account's name, or null when there is none.
     */
    public static String getHtcAccountName(Context context) {
        String accountName = null;
        Account[] accounts = getHtcAccounts(context);
        if (accounts != null && accounts.length > 0) {
            Account account = accounts[0];
            if (account != null) {
                accountName = account.name;
            } else {
                Logger2.logError("Lucy",
                        "[HtcLucyAccount] get account Null!");
                return null;
            }

        } else {
            Logger2.logDebug("Lucy",
                    "[HtcLucyAccount] getHTCAccountName, haven't HTC account.");
        }

        return accountName;

    }

    /**
     * True when an installed authenticator declares exactly this type. An empty type or a null
     * context returns false before AccountManager is touched. loginAccount calls this before
     * adding a "com.htc.cs" account.
     */
    public static boolean hasAuthenticatorType(Context context,
            String authenticatorType) {
        if (TextUtils.isEmpty(authenticatorType) || context == null) {
            return false;
        }

        AccountManager manager = AccountManager.get(context);
        AuthenticatorDescription[] ads = manager.getAuthenticatorTypes();
        if (ads != null) {
            for (int i = 0; i < ads.length; i++) {
                if (ads[i].type.equals(authenticatorType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
