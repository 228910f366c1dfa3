package com.htc.lucy.blog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * The blog account of the share service: an account of type "com.htc.cs" whose "default" token
 * authorizes the share calls. Adds the account, and reads or renews its token.
 */
public class BlogAccountHelper
{
    static final String ACCOUNT_TYPE = "com.htc.cs";
    static final String TOKEN_TYPE = "default";

    private final Context context;

    public BlogAccountHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Runs the account type's add-account flow from the activity and waits for it to end.
     */
    public Bundle addAccount(Activity activity, boolean force, Bundle options) throws OperationCanceledException
    {
        AccountManager am = AccountManager.get(context);
        if (!force && am.getAccountsByType(ACCOUNT_TYPE).length > 0)
        {
            return null;
        }
        try
        {
            return am.addAccount(ACCOUNT_TYPE, TOKEN_TYPE, null, options, activity, null, null).getResult();
        }
        catch (OperationCanceledException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            Log.w("BlogAccountHelper", "add account failed", e);
            return null;
        }
    }

    /**
     * The token of the first account of the type, or null with no account. force drops the given
     * old token first so a fresh one is issued.
     */
    public String getToken(boolean force, String oldToken)
    {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0)
        {
            return null;
        }
        if (force && !TextUtils.isEmpty(oldToken))
        {
            am.invalidateAuthToken(ACCOUNT_TYPE, oldToken);
        }
        try
        {
            return am.blockingGetAuthToken(accounts[0], TOKEN_TYPE, true);
        }
        catch (Exception e)
        {
            Log.w("BlogAccountHelper", "get token failed", e);
            return null;
        }
    }
}
