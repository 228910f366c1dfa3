package com.htc.lucy.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Android's AccountManager takes user data whose values are null (the value is simply not set);
 * Robolectric's shadow fails on them. This one stores the others, as the platform does.
 */
@Implements(AccountManager.class)
public class AccountManagerShadow extends ShadowAccountManager {
    @Implementation
    @Override
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        Bundle set = null;
        if (userdata != null) {
            set = new Bundle();
            for (String key : userdata.keySet()) {
                if (userdata.get(key) != null) {
                    set.putString(key, userdata.get(key).toString());
                }
            }
        }
        return super.addAccountExplicitly(account, password, set);
    }
}
