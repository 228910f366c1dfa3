/*
 * Holds one constant: the content URI used to fetch Twitter keys.
 */
package com.htc.lucy.blog;

import android.net.Uri;

public class TwitterKeyProvider
{
    public static final Uri KEY_GET_URI = Uri.parse("content://com.htc.sense.htctwitter/key_get");
}
