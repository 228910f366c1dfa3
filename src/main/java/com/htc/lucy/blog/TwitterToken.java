package com.htc.lucy.blog;

/**
 * Twitter consumer key/secret and access token/secret.
 */
class TwitterToken
{
    TwitterToken(String key, String secret, String token, String tokenSecret)
    {
        this.key = key;
        this.secret = secret;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }
    private final String key;
    private final String secret;
    private final String token;
    private final String tokenSecret;

    String getKey()
    {
        return key;
    }

    String getSecret()
    {
        return secret;
    }

    String getToken()
    {
        return token;
    }

    String getTokenSecret()
    {
        return tokenSecret;
    }
}
