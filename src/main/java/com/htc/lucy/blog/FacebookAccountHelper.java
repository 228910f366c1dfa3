package com.htc.lucy.blog;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;

/**
 * Reads the signed-in Facebook account from the social plugin's provider.
 */
class FacebookAccountHelper
{
    FacebookAccountHelper(Context context)
    {
        this.context = context;
    }
    final Context context;

    FacebookAccount getAccount() throws IOException
    {
        Cursor c = null;
        try
        {
            c = context.getContentResolver().query(FacebookAccountProvider.ACCOUNTS_URI, null, null, null, null);
            if (c == null || !c.moveToFirst())
            {
                throw new IOException("no facebook account");
            }
            return new FacebookAccount(SocialProviderRow.get(c, "token"), SocialProviderRow.get(c, "user_id"));
        }
        catch (SecurityException e)
        {
            throw new IOException(e);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }
}
