/*
 * Activity that drives account sign-in for note sync. onCreate may first show a network-use
 * reminder, then runs LoginPermissionRunnable, which secures GET_ACCOUNTS and calls agreeLogin.
 * When no account exists, agreeLogin calls loginAccount, which either launches the Google account
 * chooser in Drive mode or adds a "com.htc.cs" account. Results return through onActivityResult,
 * where the chosen name goes into mAccountName, is registered with AccountManager, and is then
 * either checked against Drive on a worker thread or synced at once. The flags mIsPurposeforlogin,
 * mIsHtcAccount and mIsCancelByUser are set along the way and steer later steps such as syncData
 * and addAccountToAccountManager.
 */
package com.htc.lucy.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.htc.lib1.cc.widget.ab;
import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.NoteSyncTrigger;
import com.htc.lucy.sync.SyncUtil;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.util.Arrays;

public class NotesLoginWindow extends Activity {
    /**
     * Request codes that onActivityResult uses to tell which started activity is returning.
     */
    private static final int REQUEST_ACCOUNT_LOGIN = 35;
    /**
     * Name chosen or found during login. It is returned to the caller and used when registering
     * the account.
     */
    private String mAccountName = null;
    /**
     * Set only in agreeLogin when no account exists yet. syncData and addAccountToAccountManager
     * do nothing while it is false, and the REQUEST_CODE_SYNC result uses it to choose between a
     * first sync and a re-sync.
     */
    private boolean mIsPurposeforlogin = false;
    
    private static final int REQUEST_ACCOUNT_GETTOKEN = 36;
    private static final int REQUEST_CODE_SYNC = 37;
    /**
     * Extra key under which the account name is returned to the caller through setResult.
     */
    private static final String KEY_ACCOUNT_NAME = "KEY_LUCY_ACCOUNT_NAME";

    /**
     * Created in loginAccount for the Drive scope; its chooser intent starts
     * REQUEST_ACCOUNT_GETTOKEN.
     */
    private GoogleAccountCredential mCredential;
    private com.htc.lib1.cc.app.ProgressDialog mGettingPermissionDialog;
    /**
     * Worker thread started by checkPermissionForSyncing to run the Drive check.
     */
    Thread mGetPermissionThread = null;
    /**
     * When true, finishWithErrorMessage skips its toast and the non-Drive token result neither
     * registers the account nor finishes.
     */
    boolean mIsCancelByUser = false;
    private static final int DIALOG_NO_NETWORK = 206;
    /**
     * Passed as the password entry in the new account's user data, and saved as the authorization
     * only when non-empty.
     */
    private String mbOauth = null;
    /**
     * Set in agreeLogin for a "com.htc.lucy.LOGIN_SHARE_ACCOUNT" launch with Drive off.
     * loginAccount, syncData and addAccountToAccountManager branch on it.
     */
    private boolean mIsHtcAccount = false;
    
    /**
     * Checked in onResume; when set, a theme reset is posted.
     */
    boolean mIsThemeCahnged = false;
    /**
     * Rationale state captured before the permission request, so onRequestPermissionsResult can
     * tell a first denial from one where prompting is blocked.
     */
    boolean mShouldShowRequestPermissionRationale = false;
    public static final int REQUEST_CODE_LOGIN_PERMISSION = 205;
    
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    com.htc.lib1.cc.theme.ThemeChangeObserver mThemeChangeObserver = new ThemeChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0); 
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 1, mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, mThemeChangeObserver);
        if(AppConfig.debugMode) {
         Log.d("Lucy", "[NotesLoginWindow] onCreate");
        }

         // A "com.htc.lucy.LOGIN_FROM_SETTING" launch goes through the network-use reminder first,
         // with agree running the permission runnable and cancel running BackPressRunnable. Any
         // other launch checks the permission immediately.
         Intent intent = getIntent();
         Runnable runnable = new LoginPermissionRunnable(this, intent); 
         
         if (intent != null && "com.htc.lucy.LOGIN_FROM_SETTING".equals(intent.getAction())) {
            displayUsedNetworkReminder(this, runnable,
                    new BackPressRunnable(this));
        } else if (null != runnable) {
            runnable.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        Log.d("Lucy", "[NotesLoginWidow] onRequestPermissionsResult()");
        switch (requestCode) {
        // Only the first result is read because only GET_ACCOUNTS is requested. An empty results
        // array, as when the request is interrupted, leaves the activity open.
        case REQUEST_CODE_LOGIN_PERMISSION:
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(AppConfig.debugMode) {
                        Log.d("Lucy", "[NotesLogin]contact permission granted");
                    }
                    agreeLogin(getIntent());
                } else {
                    Log.e("Lucy", "[NotesLogin]No contact permission!!");

                    permissions = new String[] { Manifest.permission.GET_ACCOUNTS };
                    // If no rationale was due before the request and none is due now, the system
                    // will not prompt again, so a second dialog explains the denial with OK,
                    // Cancel and back-out handlers. Any other denial just finishes.
                    if (!mShouldShowRequestPermissionRationale
                            && !NoteUtils.shouldShowPermissionRationale(this, permissions)) {
                        NoteUtils.showSinglePermissionSecondDialogWithCancel(
                                this, Manifest.permission.GET_ACCOUNTS,
                                new ClearAndFinishListener(this), //OK
                                new FinishOnClickListener(this), //Cancel
                                new FinishOnCancelListener(this)); //OnCancel
                    } else {
                        finish();
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Chooses which account to look for. A "com.htc.lucy.LOGIN_SHARE_ACCOUNT" action with Drive
     * off targets the "com.htc.cs" account and sets mIsHtcAccount; every other case looks for the
     * app's own account. If the chosen account is missing, a first login starts.
     */
    final void agreeLogin(Intent intent) {
        Log.d("Lucy", "[NotesLoginWidow] agreeLogin()");
        Account temp = null;
        if (!LucyPreferences.isUseGDrive(this) 
                && intent != null && intent.getAction() != null && intent.getAction().equals(
                "com.htc.lucy.LOGIN_SHARE_ACCOUNT")) {
            mIsHtcAccount = true;
            temp = LucyAccounts.getHtcAccount(this);
        } else {
            temp = LucyAccounts.getLucyAccount(this);
        }

        if (temp == null) {
            mIsPurposeforlogin = true;
            loginAccount();
        } else { // login mutiple or re-get permission for HTC account

            // An existing account plus any intent action is treated as a second login: the user
            // gets a toast and the activity closes.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                // mutiple 
                if (AppConfig.debugMode) {
                    Log.d("Lucy",
                            "[NotesLoginWindow] onCreate: Handle multiple account");
                }
                Toast.makeText(this, R.string.toast_multiple_login_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // re-login
                mAccountName = LucyAccounts.getLucyAccountName(this);
                if (LucyPreferences.isUseGDrive(this)) {
                    checkPermissionForSyncing();
                } else if (mIsHtcAccount) {
                    if (AppConfig.debugMode) {
                        Log.d("Lucy", "re-get HTC account permission");
                    }
                    new Thread(new BlogSyncRunnable(this)).start();
                }
            }
        }
    }

    /**
     * Hands the dialog title and a UserAgreeCallback that holds both runnables to DialogUtil.
     */
    private void displayUsedNetworkReminder(Context context,
            Runnable consumerAgree, Runnable consumerCancel) {
        Log.d("Lucy", "[NotesLoginWidow] displayUsedNetworkReminder()");
        com.htc.lib1.dialog.ShareData data = new com.htc.lib1.dialog.ShareData(
                context.getString(R.string.dialog_title_open_scribble));
        com.htc.lib1.dialog.DialogUtil.a(context,
                new UserAgreeCallback(this, consumerAgree, consumerCancel),
                data);
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        Log.d("Lucy", "[NotesLoginWidow] onActivityResult()");
        switch (requestCode) {
        case NotesLoginWindow.REQUEST_ACCOUNT_LOGIN:
            if (AppConfig.debugMode) {
                Log.d("Lucy", "get result from REQUEST_ACCOUNT_LOGIN");
            }

            // A successful return restarts loginAccount. A failure is only logged and leaves the
            // activity open.
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getExtras() != null) {
                loginAccount();
            } else {
                if (AppConfig.debugMode) {
                    Log.e("Lucy", "failed to authorize account");
                }
            }
            break;
        // Result of the Google account chooser started by loginAccount.
        case REQUEST_ACCOUNT_GETTOKEN:
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getExtras() != null) {
                String accountName = data
                        .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // An OK result with an empty name neither registers the account nor finishes.
                if (!TextUtils.isEmpty(accountName)) {
                    mAccountName = accountName;
                    // In Drive mode the account is registered and then checked against Drive on a
                    // worker thread, and the activity stays open until that check reports back.
                    // Otherwise it registers, syncs and finishes at once, unless the user
                    // cancelled.
                    if (LucyPreferences.isUseGDrive(this)) {
                        // Save account name in SharedPreference
                        addAccountToAccountManager();
                        checkPermissionForSyncing();
                    } else {
                        if (!mIsCancelByUser) {
                            addAccountToAccountManager();
                            syncData();
                            finish();
                        }
                    }
                }
            } else {
                if (AppConfig.debugMode) {
                    Log.d("Lucy", "failed to authorize account");
                }
                finish();
            }
            break;
        // After a first login, syncData runs. On a re-login, the existing app account gets a
        // type-1 sync request instead. The caller receives RESULT_OK with the name only when a
        // name is known. A failed result is reported as cancelled but still calls syncData, and
        // every path finishes.
        case REQUEST_CODE_SYNC:
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getExtras() != null) {
                if (AppConfig.debugMode) {
                    Log.e("Lucy", "get result from REQUEST_CODE_SYNC");
                }
                Log.d("Lucy",
                        "has google account  ? mIsPurposeforlogin:"
                                + mIsPurposeforlogin);
                if (!mIsPurposeforlogin) {
                    Account account = LucyAccounts.getLucyAccount(this);

                    if (account != null) {
                        Log.d("Lucy",
                                "[NotesLoginWidow] using htcAccount requestSync");
                        // requestSync for reconnect account permission
                        Bundle bundle = new Bundle();
                        bundle.putInt("REQUEST_SYNC_TYPE", 1);
                        NoteSyncTrigger.requestSync(this, account, bundle);
                    }
                } else {
                    syncData();
                }

                if (!TextUtils.isEmpty(mAccountName)) {
                    Intent result = new Intent();
                    result.putExtra(KEY_ACCOUNT_NAME, mAccountName);
                    setResult(Activity.RESULT_OK, result);
                } else
                    setResult(Activity.RESULT_CANCELED);
            } else {
                if (AppConfig.debugMode) {
                    Log.e("Lucy",
                            "NotesLoginWindow, onActivityResult REQUEST_CODE_SYNC, ErrCode: "
                                    + resultCode);
                }
                setResult(Activity.RESULT_CANCELED);
                syncData();
            }
            finish();

            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Lucy", "[NotesLoginWidow] onResume()");
        if (mIsThemeCahnged) {
            // Posted on this thread's looper, so the reset runs after onResume returns rather than
            // inside it.
            new Handler().post(new ThemeResetRunnable(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both observers added in onCreate.
        com.htc.lib1.cc.theme.ThemeColorResolver.a(1, mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(0, mThemeChangeObserver);
    }
    
    @Override   
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this);
    }
    
    /**
     * Starts sign-in for the current mode. In Drive mode it builds an OAuth2 credential for the
     * full Drive scope and launches its account chooser. Otherwise only the "com.htc.cs" path
     * continues, and only when that authenticator is installed. Every other case, and any
     * exception from starting the activity, finishes the window.
     */
    public void loginAccount() {
        try {
            if (LucyPreferences.isUseGDrive(this)) {
                if (AppConfig.debugMode) {
                    Log.d("Lucy",
                            "NotesLoginWindow, Entry google login window");
                }
                mCredential = GoogleAccountCredential
                        .usingOAuth2(
                                this,
                                Arrays.asList(com.google.api.services.drive.DriveScopes.DRIVE));
                startActivityForResult(mCredential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_GETTOKEN);
            } else {
                if (mIsHtcAccount) {
                    if (LucyAccounts
                            .hasAuthenticatorType(this, "com.htc.cs")) {
                        entryHtcLoginWindow();
                    } else {
                        if (AppConfig.debugMode) {
                            Log.e("Lucy",
                                    "NotesLoginWindow, Entry HTC account failed due to HTC account not existed");
                        }
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            if (AppConfig.debugMode) {
                Log.d("Lucy",
                        "[NotesLoginWindow] loginAccount, start activity fail");
            }
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Starts AccountManager.addAccount for "com.htc.cs" only when no such account exists, with
     * HtcAccountAddCallback receiving the outcome. If one already exists it only logs, and the
     * activity stays open.
     */
    private void entryHtcLoginWindow() {
        if (AppConfig.debugMode)
            Log.d("Lucy", "NotesLoginWindow, Entry HTC login window");

        Account account = LucyAccounts.getHtcAccount(this);
        if(account == null) {
            AccountManager manager = AccountManager.get(this);
            manager.addAccount("com.htc.cs", "default", null, null, null,
                    new HtcAccountAddCallback(this), null);
        } else {
            Log.d("Lucy", "entryHtcLoginWindow, have Htc account");
        }
    }

    /**
     * Progress dialog shown while Drive access is checked. It cannot be cancelled by back or by
     * touching outside, and its key events go to CancelOnKeyListener.
     */
    protected void popUpGetPermissionDialog() {
        mGettingPermissionDialog = new com.htc.lib1.cc.app.ProgressDialog(this);
        mGettingPermissionDialog
                .setTitle(getResources().getString(
                        R.string.dialog_title_get_googledrive_permission));
        mGettingPermissionDialog.a(getResources().getString(
                R.string.dialog_body_get_googledrive_permission));
        mGettingPermissionDialog.setCancelable(false);
        mGettingPermissionDialog.setCanceledOnTouchOutside(false);
        mGettingPermissionDialog.setOnKeyListener(new CancelOnKeyListener(
                this));
        mGettingPermissionDialog.show();
    }

    protected void dimissGetPermissionDialog() {
        // Skipped while the activity is finishing. A dismiss that throws is logged, and the field
        // is still cleared so that a second call does nothing.
        if (!isFinishing() && mGettingPermissionDialog != null
                && mGettingPermissionDialog.isShowing()) {
            try {
                mGettingPermissionDialog.dismiss();
            } catch (IllegalArgumentException e) {
                if (AppConfig.debugMode)
                    Log.d("Lucy",
                            "[NotesLoginWindow] mGettingPermissionDialog got IllegalArgumentException");
                e.printStackTrace();
            } catch (Exception e) {
                if (AppConfig.debugMode)
                    Log.d("Lucy",
                            "[NotesLoginWindow] mGettingPermissionDialog got Exception");
                e.printStackTrace();
            } finally {
                mGettingPermissionDialog = null;
            }
        }
    }

    /**
     * Acts only on a first login. In the "com.htc.cs" case it requests a type-1 sync for that
     * account. Otherwise it flags never-uploaded notes and their resources first, so they are
     * marked before any sync starts. It then makes the app account syncable with automatic sync
     * on, and requests a type-1 sync unless SyncUtil reports sync as disabled for that account.
     */
    public void syncData() {
        if (mIsPurposeforlogin) {
            if (mIsHtcAccount) {
                Account account = LucyAccounts.getHtcAccount(this);
                if (account != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("REQUEST_SYNC_TYPE", 1);
                    NoteSyncTrigger.requestSync(this, account, bundle);
                }
            } else {
                if (AppConfig.debugMode) {
                    Log.d("Lucy",
                            "[NotesLoginWindow] start  sync Triger for scribble account");
                }
                LucyAccounts.markUnsyncedRecordsChanged(this);
                Account account = LucyAccounts.getLucyAccount(this);
                if (account != null) {
                    // Enable sync automatically for reconnect account
                    // permission case.
                    ContentResolver.setIsSyncable(account, "com.htc.lucy", 5);
                    ContentResolver.setSyncAutomatically(account,
                            "com.htc.lucy", true);

                    if (!SyncUtil.isSyncDisabled(this, account)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("REQUEST_SYNC_TYPE", 1);
                        NoteSyncTrigger.requestSync(this, account, bundle);
                    }
                }
            }
        }
    }

    /**
     * The sync request is made before the dialog is dismissed and the activity closes.
     */
    protected void finishAndSetAutomaticalSyncOn() {
        Log.d("Lucy",
                "[NotesLoginWindow] finishAndSetAutomaticalSyncOn()");
        syncData();
        dimissGetPermissionDialog();
        finish();
    }

    /**
     * Shows the progress dialog, then checks the account against Drive on a new thread;
     * PermissionSyncRunnable posts the outcome back to the UI thread. mAccountName is read into a
     * local first, so the thread gets the value as of this call.
     */
    public void checkPermissionForSyncing() {
        String accountName = mAccountName;
        Log.d("Lucy", "[NotesLoginWindow] checkPermissionForSyncing()");

        popUpGetPermissionDialog();
        mGetPermissionThread = new Thread(new PermissionSyncRunnable(this,
                accountName));
        mGetPermissionThread.start();
    }

    /**
     * Failure exit for the Drive check. The toast is skipped when the user cancelled.
     */
    public void finishWithErrorMessage() {
        dimissGetPermissionDialog();
        if (!mIsCancelByUser) {
            Toast.makeText(this,
                    R.string.toast_login_get_goole_permission_failed,
                    Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    
    
    /**
     * Runs only for a first login with a known name. The "com.htc.cs" case saves the name in
     * preferences and returns it as the result. Otherwise a new app account is created only if
     * none exists, so repeated calls add at most one.
     */
    private void addAccountToAccountManager() {
        if (!TextUtils.isEmpty(mAccountName) && mIsPurposeforlogin) {
            if (mIsHtcAccount) {
                // account is exist
                LucyPreferences.setHtcAccountName(this, mAccountName);
                Intent result = new Intent();
                result.putExtra(KEY_ACCOUNT_NAME, mAccountName);
                setResult(Activity.RESULT_OK, result);
            } else {
                // add scribble Account
                Account account = LucyAccounts.getLucyAccount(this);
                if (account == null) {
                    addAccountByType("com.htc.lucy.account");
                }
            }
        }
    }

    /**
     * Registers mAccountName under the given type with no password. The user data holds the name,
     * type, mbOauth, the Drive flag and the "MultipleLogin" and "CanRemove" markers.
     */
    private void addAccountByType(String accountType) {
        
        Account account = new Account(mAccountName, accountType);
        AccountManager am = AccountManager.get(this);
        Bundle userData = new Bundle();
        userData.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        userData.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        userData.putString(AccountManager.KEY_PASSWORD, mbOauth);
        userData.putString("MultipleLogin", "false");
        userData.putString("CanRemove", "true");
        userData.putString("useGDrive",
                String.valueOf(LucyPreferences.isUseGDrive(this)));
        // addAccountExplicitly returns false when the account already exists or cannot be added.
        // Only success saves the sync account name and sets RESULT_OK.
        if (am.addAccountExplicitly(account, null, userData) == true) {
            LucyPreferences.setSyncAccountName(
                    this.getApplicationContext(), mAccountName);
            if (!TextUtils.isEmpty(mbOauth)) {
                LucyPreferences.setAccountAuthorization(this, mbOauth);
            }

            Intent result = new Intent();
            result.putExtra(KEY_ACCOUNT_NAME, account.name);
            setResult(Activity.RESULT_OK, result);
        } else {
            if (AppConfig.debugMode) {
                Log.e("Lucy", "failed to add account to account manager");
            }
        }
    }

    /**
     * Only DIALOG_NO_NETWORK builds a dialog, and FinishOnDismissListener closes the activity
     * whenever that dialog goes away. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int type) {
        ab dialog = null;
        switch (type) {
        case DIALOG_NO_NETWORK:
            if (AppConfig.debugMode) {
                Log.d("Lucy", "NotesLoginWindow, no network");
            }
            dialog = new AlertDialogBuilder(this)
                    .b(getString(R.string.no_connection_hint))
                    .a(getString(R.string.unable_to_connect))
                    .a(getString(R.string.dialog_button_setting),
                            new OpenSettingsListener(this))
                    .b(getString(R.string.select_cancel), null).a();

            dialog.setOnDismissListener(new FinishOnDismissListener(this));
            break;
        default:
            break;
        }

        return dialog;
    }
}
