package com.htc.lucy.account;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Result of adding the com.htc.cs account without an activity: the bundle holds the login screen
 * of that account, which is started here; its result comes back as REQUEST_ACCOUNT_LOGIN (35).
 * An account added at once goes on to loginAccount; a failure finishes the window.
 */
final class HtcAccountAddCallback implements AccountManagerCallback<Bundle> {

    final NotesLoginWindow window;

    HtcAccountAddCallback(NotesLoginWindow window) {
        this.window = window;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle result = future.getResult();
            Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
            if (intent != null) {
                window.startActivityForResult(intent, 35);
            } else {
                window.loginAccount();
            }
        } catch (Exception e) {
            Log.e("Lucy", "add HTC account failed: " + e.getMessage());
            window.finish();
        }
    }
}
