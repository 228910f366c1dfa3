package com.htc.lucy.blog;

/**
 * A Facebook account as the plugin provider gives it: access token and user id.
 */
class FacebookAccount
{
    FacebookAccount(String token, String userId)
    {
        this.token = token;
        this.userId = userId;
    }
    private final String token;
    private final String userId;

    String getToken()
    {
        return token;
    }

    String getUserId()
    {
        return userId;
    }
}
