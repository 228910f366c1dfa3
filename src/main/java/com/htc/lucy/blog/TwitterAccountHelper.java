package com.htc.lucy.blog;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;

/**
 * Reads the Twitter keys and token from the Twitter plugin's provider.
 */
class TwitterAccountHelper
{
    TwitterAccountHelper(Context context)
    {
        this.context = context;
    }
    final Context context;

    TwitterToken getToken() throws IOException
    {
        Cursor c = null;
        try
        {
            c = context.getContentResolver().query(TwitterKeyProvider.KEY_GET_URI, null, null, null, null);
            if (c == null || !c.moveToFirst())
            {
                throw new IOException("no twitter token");
            }
            return new TwitterToken(SocialProviderRow.get(c, "key"), SocialProviderRow.get(c, "secret"),
                    SocialProviderRow.get(c, "token"), SocialProviderRow.get(c, "token_secret"));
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
