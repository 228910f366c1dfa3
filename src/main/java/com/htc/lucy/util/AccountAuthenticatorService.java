package com.htc.lucy.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the account manager binds for account type com.htc.lucy.account
 * (android.accounts.AccountAuthenticator, res/xml/authenticator.xml): hands out the binder of
 * NotesAccountAuthenticator.
 */
public class AccountAuthenticatorService extends Service {

    private NotesAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new NotesAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
