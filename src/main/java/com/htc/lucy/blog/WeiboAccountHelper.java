package com.htc.lucy.blog;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;

/**
 * Reads the Weibo access token from the Weibo plugin's provider.
 */
class WeiboAccountHelper
{
    WeiboAccountHelper(Context context)
    {
        this.context = context;
    }
    final Context context;

    AccessToken getToken() throws IOException
    {
        Cursor c = null;
        try
        {
            c = context.getContentResolver().query(SinaWeiboTokenProvider.GET_TOKEN_URI, null, null, null, null);
            if (c == null || !c.moveToFirst())
            {
                throw new IOException("no weibo token");
            }
            return new AccessToken(SocialProviderRow.get(c, "token"));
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
