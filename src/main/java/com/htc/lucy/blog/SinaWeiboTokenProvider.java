/*
 * Holds one constant: the content URI used to fetch a Sina Weibo token.
 */
package com.htc.lucy.blog;

import android.net.Uri;

public class SinaWeiboTokenProvider {
    public static final Uri GET_TOKEN_URI = Uri
            .parse("content://com.htc.sense.friendstream.sinaweiboplugin/get_token");
}
