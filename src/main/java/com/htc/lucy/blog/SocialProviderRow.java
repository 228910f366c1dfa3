package com.htc.lucy.blog;

import android.database.Cursor;

import java.io.IOException;

/**
 * Reads one named column of a social plugin provider row; a missing column is an IOException.
 */
final class SocialProviderRow
{
    private SocialProviderRow()
    {
    }

    static String get(Cursor c, String column) throws IOException
    {
        int index = c.getColumnIndex(column);
        if (index < 0)
        {
            throw new IOException("no column " + column);
        }
        return c.getString(index);
    }
}
