/*
 * Holds a single constant: the content URI of a Facebook accounts provider.
 */
package com.htc.lucy.blog;

import android.net.Uri;

public class FacebookAccountProvider
{
    public static final Uri ACCOUNTS_URI = Uri.parse("content://com.htc.sense.socialnetwork.facebook/accounts");
}
