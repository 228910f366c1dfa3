// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil, the sign-in service
// that hands out OAuth2 tokens. A plain local service: it hands out a token only for a Google account
// (type com.google) present in AccountManager, the token names that account
// ("standin:<serial>:<account name>", which the Drive stand-in server reads), and it is cached until
// clearToken drops it, after which the next request gets a new one. An account whose credentials were
// cleared (AccountManager password gone, as after a password change) needs the user to sign in again:
// UserRecoverableAuthException with the platform's account settings as the intent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static final String PREFS = "gms_auth_standin";

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Account account = accountName == null ? null : findGoogleAccount(context, accountName);
        if (account == null) {
            throw new GoogleAuthException("BadUsername");
        }
        if (AccountManager.get(context).getPassword(account) == null) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent(Settings.ACTION_SYNC_SETTINGS));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(accountName, null);
        if (token == null) {
            int serial = prefs.getInt("serial", 0) + 1;
            token = "standin:" + serial + ":" + accountName;
            prefs.edit().putInt("serial", serial).putString(accountName, token).commit();
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token)
            throws GoogleAuthException, IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int end = token == null ? -1 : token.indexOf(':', "standin:".length());
        if (end > 0) {
            String accountName = token.substring(end + 1);
            if (token.equals(prefs.getString(accountName, null))) {
                prefs.edit().remove(accountName).commit();
            }
        }
    }

    private static Account findGoogleAccount(Context context, String accountName) {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (accountName.equals(account.name)) {
                return account;
            }
        }
        return null;
    }
}
